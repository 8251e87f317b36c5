/*
 * Lays out child views in rows that wrap, left to right and top to bottom, and fills itself with
 * clickable text chips or a row of five star images. onMeasure sizes the layout with the same
 * wrapping rule that onLayout then uses to group children into rowViews and rowHeights and place
 * them. Each chip builder inflates a layout per item, styles its drawable background and sends the
 * chip text to a MessageSink on click; circle labels also keep one selected chip in selectedView.
 * setScore maps a code to a score string, and setStarRating turns that score into five star
 * images, replacing all existing children.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.model.LabelModel;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Children grouped by row in the last onLayout pass; entry i matches entry i in rowHeights.
     * Both lists are cleared and rebuilt on every layout.
     */
    private ArrayList<ArrayList<View>> rowViews = new ArrayList<>();
    /**
     * Height of each row: the tallest child in it plus that child's top and bottom margins.
     */
    private ArrayList<Integer> rowHeights = new ArrayList<>();
    /**
     * Circle label currently drawn in the selected style, or null before the first click; only
     * addCircleLabels and selectTag use it.
     */
    private TextView selectedView;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflating with this layout as root makes LayoutInflater call this, so children get
     * MarginLayoutParams, which onMeasure and onLayout cast to without a check.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size; the setMeasuredDimension call at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec size is the available width, and a row wraps once its total would pass it,
        // whatever the mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0; // 记录当前行的宽度
        int lineHeight = 0;// 记录当前行的高度
        int flowLayoutWidth = 0; // 记录flowlayout的宽度
        int flowLayoutHeight = 0; // 记录flowlayout的高度

        int cCount = getChildCount();

        // Example with width 300 and child widths 120, 120 and 100, margins included: the first
        // two share a row of 240, and the third would make 340, so it opens a second row; the
        // result is width 240 and a height equal to the two row heights added.
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Each child is measured against this layout's own specs, so a single child may take
            // the whole available width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            //当前子空间实际占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            //当前子空间实际占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            /**
             * 如果加入当前child，则超出最大宽度，则得到目前最大宽度给width，类加height
             * 然后开启新行
             */
            if (lineWidth + childWidth > width) {
                // 取行宽度和子View宽度的最大者
                flowLayoutWidth = Math.max(flowLayoutWidth, Math.max(lineWidth, childWidth));
                // 累加行高度到FlowLayout的高度
                flowLayoutHeight += lineHeight;
                // 重置行高为子View高度
                lineHeight = childHeight;
                // 重置行宽为子View宽度
                lineWidth = childWidth;
            } else // 否则累加值lineWidth,lineHeight取最大高度
            {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //不要忘记最后一个子空间
            if (i == cCount - 1) {
                //同样是取行宽度和子View宽度的最大者
                flowLayoutWidth = Math.max(flowLayoutWidth, lineWidth);
                //累加行高度到FlowLayout的高度
                flowLayoutHeight += lineHeight;
            }
        }

        // EXACTLY keeps the spec size; otherwise the wrapped content size is used. With no
        // children both sums stay 0.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? width : flowLayoutWidth,
                heightMode == MeasureSpec.EXACTLY ? height : flowLayoutHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The row fields are rebuilt from scratch on each pass, so rows from an earlier width
        // don't linger.
        rowViews.clear();
        rowHeights.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        ArrayList<View> lineList = new ArrayList<>();

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // Children keep the measured sizes from onMeasure; this pass only decides rows and
            // positions.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            //如果已经满一行,换行
            if (lineWidth + lp.leftMargin + lp.rightMargin + childWidth > width) {
                // A full row is stored before the child that overflowed it starts the next one.
                rowHeights.add(lineHeight);
                rowViews.add(lineList);


                lineList = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;

            }
            //进行累加
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineList.add(child);
        }
        //记录最后一行
        rowHeights.add(lineHeight);
        // The loop stores a row only when the next child overflows it, so the last row is saved
        // here. With no children this adds one empty row of height 0.
        rowViews.add(lineList);

        //设置子View的位置
        int left = 0;
        int top = 0;

        int rowCounts = rowViews.size();

        for (int i = 0; i < rowCounts; i++) {
            lineList = rowViews.get(i);
            lineHeight = rowHeights.get(i);

            int jCount = lineList.size();

            for (int j = 0; j < jCount; j++) {
                View child = lineList.get(j);

                // Gone children still count in the row grouping above, but they are not placed and
                // don't advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child sits at the top of its row, offset by its own margins; shorter
                // children are not centered vertically.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;


                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;

            }
            // The next row starts at the left edge, below the full height of the row just placed.
            left = 0;
            top += lineHeight;

        }
    }

    /**
     * Colors the chip's background outline, fill and text from color resources. The stroke is 1 px
     * wide and dashed, with 10 px dashes and 5 px gaps. mutate() gives this chip's drawable its
     * own state, so restyling one chip does not change other views that loaded the same
     * background.
     */
    private void setTagStyle(TextView tv, @ColorRes int strokeColor, @ColorRes int solidColor, @ColorRes int textColor) {
        GradientDrawable drawable = (GradientDrawable) tv.getBackground().mutate();
        drawable.setStroke(1, getResources().getColor(strokeColor), 10, 5);
        drawable.setColor(getResources().getColor(solidColor));
        tv.setTextColor(getResources().getColor(textColor));

    }

    /**
     * Adds one chip per word. Type 1 uses the search-word layout with a gray outline; any other
     * type uses the location-word layout with a gray7 outline; both are filled white. A click
     * sends the chip's current text to sink, and the chips are appended after existing children.
     */
    public void addWordChips(int type, String[] words, final MessageSink sink) {
        TextView tv;
        int white = getResources().getColor(R.color.white);


        for (String word : words) {


            if (type == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_text_search_word, this, false);
                tv = (TextView) view.findViewById(R.id.tv_search_word_text);

                GradientDrawable drawable = (GradientDrawable) tv.getBackground();
                drawable.setStroke(1, getResources().getColor(R.color.gray));
                drawable.setColor(white);

            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_text_location_word, this, false);
                tv = (TextView) view.findViewById(R.id.tv_location_word_text);

                GradientDrawable drawable = (GradientDrawable) tv.getBackground();
                drawable.setStroke(1, getResources().getColor(R.color.gray7));
                drawable.setColor(white);

            }
            tv.setText(word);
            // The loop variable tv is reassigned on each pass, so the listener captures a final
            // copy bound to this chip.
            final TextView finalTv = tv;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sink.send(finalTv.getText().toString());
                }
            });
            addView(tv);
        }

    }

    /**
     * Adds one tag chip per entry, showing the name wrapped in '#'. A null list adds nothing.
     * Clicking another chip restores the default style on the previous selection and selects the
     * new one; clicking the selected chip again does nothing and sends nothing.
     */
    public void addCircleLabels(List<LabelModel.ResultListBean> list, final MessageSink sink) {
        if (list == null) {return;}
        int size = list.size();

        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_text_circle_word, this, false);
            final TextView tV = (TextView) view.findViewById(R.id.tv_circle_word_text);
            setTagStyle(tV, R.color.gray, R.color.white, R.color.black4);
            tV.setText("#" + list.get(i).name + "#");
            tV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedView != null) {
                        if (selectedView != tV) {
                            setTagStyle(selectedView, R.color.gray, R.color.white, R.color.black4);
                            selectTag(tV, sink);
                        }
                    } else {
                        selectTag(tV, sink);
                    }
                }
            });
            addView(tV);
        }
    }

    /**
     * Highlights tV in green, records it as the selection and sends its text without the first and
     * last character. Example: '#food#' sends 'food'. '#a#' has length 3 and '##' has length 2, so
     * neither sends anything, though the chip is still selected.
     */
    private void selectTag(TextView tV, MessageSink sink) {
        setTagStyle(tV, R.color.green, R.color.green, R.color.white);
        selectedView = tV;
        String text = tV.getText().toString();
        if (!TextUtils.isEmpty(text) && text.length()>3) {
            sink.send(text.substring(1, text.length() - 1));
        }
    }


    /**
     * Appends two batches of search-word chips: first one built from Unicode code points, then a
     * set of literal strings. A click on any chip sends its text to sink, and existing children
     * stay.
     */
    public void setData(MessageSink sink) {
        addSearchWords(new String[]{
                emojiFromCodePoint(0x1F601),
                emojiFromCodePoint(0x1F602),
                emojiFromCodePoint(0x1F603),
                emojiFromCodePoint(0x1F604),
                emojiFromCodePoint(0x1F605),
                emojiFromCodePoint(0x1F606),
                emojiFromCodePoint(0x1F609),
                emojiFromCodePoint(0x1F60A),

                emojiFromCodePoint(0x1F60B),
                emojiFromCodePoint(0x1F60C),
                emojiFromCodePoint(0x1F60D),
                emojiFromCodePoint(0x1F60F),
                emojiFromCodePoint(0x1F612),
                emojiFromCodePoint(0x1F613),
                emojiFromCodePoint(0x1F614),
                emojiFromCodePoint(0x1F616),
                emojiFromCodePoint(0x1F618),
                emojiFromCodePoint(0x1F61A),
                emojiFromCodePoint(0x1F61C),
                emojiFromCodePoint(0x1F61D),
                emojiFromCodePoint(0x1F61E),
                emojiFromCodePoint(0x1F620),
                emojiFromCodePoint(0x1F621),
                emojiFromCodePoint(0x1F622),
                emojiFromCodePoint(0x1F623),
                emojiFromCodePoint(0x1F624),
                emojiFromCodePoint(0x1F625),
                emojiFromCodePoint(0x1F628),
                emojiFromCodePoint(0x1F629),
                emojiFromCodePoint(0x1F62A),
                emojiFromCodePoint(0x1F62B),
                emojiFromCodePoint(0x1F62D),
                emojiFromCodePoint(0x1F630),
                emojiFromCodePoint(0x1F631),
                emojiFromCodePoint(0x1F632),
                emojiFromCodePoint(0x1F633),
                emojiFromCodePoint(0x1F635),
                emojiFromCodePoint(0x1F637)}, sink);


        addSearchWords(new String[]{
                "<(￣3￣)>",
                "(*^__^*)",
                "O(∩_∩)O~",
                "╭(●｀∀´●)╯",
                "╰(●’◡’●)╮",
                "(●’◡’●)ﾉ",
                "ヾ(*´▽‘*)ﾉ",
                "╭(′▽`)╭(′▽`)╯",
                "( ‘-ωก̀ )",
                "(ฅ´ω`ฅ)",
                "( \uff61\u1edb \u2083\u1edd)\u06be",
                "♪（＾∀＾●）ﾉ",
                "ｼ （●´∀｀）♪",
                "(\u0e51\u00ba\u0e31 \u00b3 \u02d8\u0e51)\u2665",
                "(๑ơ ₃ ơ)",
                "ε٩(๑> ₃ <)۶з",
                "(´,,•ω•,,‘)",
                "(\u0e51\u2022\u0e31\u0e47\u03c9\u2022\u0e47\u0e31\u0e51)",
                "\u25d4 \u2038\u25d4\uff1f",
                "（⊙.⊙）",
                "┌(;￣◇￣)┘",
                "｡:.ﾟヽ(｡◕‿◕｡)ﾉﾟ.:｡",
                "(¬､¬)",
                "✧(๑•̀ㅂ•́)و✧",
                "ε٩ (๑> 灬 <)۶з",
                "٩(๑`灬´๑)۶",
                "(\u2022\u0305\u706c\u2022\u0305 )",
                "(๑ơ 灬 ơ)",
                "(ง •̀_•́)ง",
                "(*•̀ㅂ•́)و",
                "╮(๑•́ ₃•̀๑)╭",
                "(๑•̀ㅁ•́ฅ)",
                "\u0669(\u0e51\u00b40`\u0e51)\u06f6",
                "（//▽//）",
                "(,,•́ . •̀,,)",
                "(๑•́ ₃•̀๑)",
                "(/ﾟДﾟ)/",
                "Σ( ° △ °|||)︴",
                "\u03b5(\u252c\u252c\uff3f\u252c\u252c)3",
                "(╥╯^╰╥)",
                "( \u00b4\u25d4 \u2038\u25d4`)",
                "(..•˘_˘•..)",
                "\ua4b0\u0e51\u00b4\u2022.\u032b \u2022 `\u0e51\ua4b1",
                "\u0e51\u4e5b\u25e1\u4e5b\u0e51",
                "\u2665(\uff61\uffebv\uffe9\uff61)\u2665",
                "\ufe36\u03b5\u2570\u273f \u273f\u25e1\u203f\u25e1",
                "(\u256f\uffe3\u0414\uffe3)\u256f\u2558\u2550\u255b",
                "┬─┬ ノ( ‘ – ‘ノ)"},
                sink);
    }

    /**
     * Builds chips the same way as addWordChips with type 1: search-word layout, gray outline,
     * white fill, and a click sends the chip text. Null or empty arrays add nothing, and the
     * colors are resolved once before the loop.
     */
    private void addSearchWords(String[] words, final MessageSink sink) {
        if (words == null || words.length == 0) {return;}
        int white = getResources().getColor(R.color.white);
        int gray = getResources().getColor(R.color.gray);
        for (String word : words) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_text_search_word, this, false);
            final TextView tV = (TextView) view.findViewById(R.id.tv_search_word_text);
            GradientDrawable drawable = (GradientDrawable) tV.getBackground();
            drawable.setStroke(1, gray);
            drawable.setColor(white);
            tV.setText(word);
            tV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sink.send(tV.getText().toString());
                }
            });
            addView(tV);
        }
    }

    /**
     * Replaces every child with five star images. The score is a string in steps of 50: each full
     * 100 adds a full star and a remaining 50 adds a half star, filled from the left. Example:
     * "350" gives three full stars, one half star and one empty star. A null, empty or unlisted
     * value such as "75" leaves all five empty.
     */
    public void setStarRating(String score) {
        removeAllViews();
        int[] shows = new int[5];
        for (int i = 0; i < 5; i++) {
            shows[i] = R.drawable.bs_star0;
        }
        // TextUtils.isEmpty also returns true for null, which keeps a null score out of the
        // switch, where it would throw.
        if (!TextUtils.isEmpty(score)) {
            switch (score) {
                case "50":
                    shows[0] = R.drawable.bs_star0_5;
                    break;
                case "100":
                    shows[0] = R.drawable.bs_star1;
                    break;
                case "150":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star0_5;
                    break;
                case "200":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    break;
                case "250":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star0_5;
                    break;
                case "300":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star1;
                    break;
                case "350":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star1;
                    shows[3] = R.drawable.bs_star0_5;
                    break;
                case "400":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star1;
                    shows[3] = R.drawable.bs_star1;
                    break;
                case "450":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star1;
                    shows[3] = R.drawable.bs_star1;
                    shows[4] = R.drawable.bs_star0_5;
                    break;
                case "500":
                    shows[0] = R.drawable.bs_star1;
                    shows[1] = R.drawable.bs_star1;
                    shows[2] = R.drawable.bs_star1;
                    shows[3] = R.drawable.bs_star1;
                    shows[4] = R.drawable.bs_star1;
                    break;
            }
        }
        // The whole inflated view is added, with the MarginLayoutParams the inflater gave it.
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_star, this, false);
            ImageView iV = (ImageView) view.findViewById(R.id.iv_star);
            iV.setImageResource(shows[i]);
            addView(view);
        }
    }

    /**
     * 将等级编号映射为星级分数后显示星级
     */
    public  void setScore(String num) {
        // A switch on a null String throws NullPointerException, so null becomes "", which falls
        // to the default case.
        num = num == null ? "" : num;
        String score;
        // Codes "1" to "7" map to fixed scores; for example, "1" becomes "350" (three and a half
        // stars) and "5" becomes "300". Any other code gives "" and five empty stars.
        switch (num) {
            case "1":
                score = "350";
                break;
            case "2":
                score = "400";
                break;
            case "3":
                score = "450";
                break;
            case "4":
                score = "500";
                break;
            case "5":
                score = "300";
                break;
            case "6":
                score = "250";
                break;
            case "7":
                score = "200";
                break;
            default:
                score="";
                break;
        }
        setStarRating(score);
    }


    /**
     * Character.toChars returns a surrogate pair for code points above 0xFFFF, so the resulting
     * String holds one character that length() counts as 2.
     */
    private String emojiFromCodePoint(int point) {
        return new String(Character.toChars(point));
    }

}
