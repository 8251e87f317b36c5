/*
 * Holds the play history list. Each entry names a program and a video by string ids and records
 * play times, the source column, the video index and time, star, texts and images. Status fields
 * come from GeneralModel.
 */
package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 播放历史
 */

public class BrowsingHistoryModel extends GeneralModel{


    /**
     * program_id : 45
     * name :
     * description :
     * detail_image :
     * video_id : 67
     * image : 20160318/meitu_2016318002637.jpeg
     */

    public List<PlayListBean> play_list;

    public static class PlayListBean {
        public String from_column_id;
        public String play_time;
        public String last_play_time;
        public String program_id;
        public String name;
        public String description;
        public String detail_image;
        public String video_id;
        public String video_index;
        public String image;
        public String star;
        public String video_time;
    }
}
