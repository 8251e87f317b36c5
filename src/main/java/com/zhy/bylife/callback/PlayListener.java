package com.zhy.bylife.callback;

/**
 * Player callbacks: the trial ended, another video of the list was chosen, back was pressed.
 */
public interface PlayListener {

    void onPreviewEnd();

    void onIndexSelected(int index);

    void onBack();

}
