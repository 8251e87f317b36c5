package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 帮助
 */

public class QuestionModel {

    /**
     * No GeneralModel parent, so there are no return_code or return_msg fields.
     */
    public List<QuestionBean> list;

    public static class QuestionBean {
        /**
         * code : 1
         * question : q1
         * answer : a1
         * type : 1
         */

        public String code;
        public String question;
        public String answer;
        public String type;
    }
}
