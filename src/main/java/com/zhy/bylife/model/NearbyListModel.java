package com.zhy.bylife.model;

import java.util.List;

/**
 *
 * Describe 附近的
 */

public class NearbyListModel extends GeneralModel{

    /**
     * name : 医疗健康
     * color :
     * english_name : Medical health
     * id : 28
     * image : 20160105/8a4605c68eb54e5688b91c5254860f4d.png
     * children : [{"english_name":"Hospital","id":"10","name":"医院","image":"20160914/WX20160914-143335.png"},{"english_name":"consultation","id":"10","name":"诊所","image":"20160914/WX20160914-143342.png"},{"english_name":"health care product consultant","id":"13","name":"保健咨询","image":"20160914/WX20160914-143348.png"}]
     */

    public List<ShopColumnBean> shop_column;

    public static class ShopColumnBean {
        public String name;
        public String english_name;

        public String id;
        public String image;

        /**
         * isSelect is no response key and starts false on every parse.
         */
        public boolean isSelect;

        public List<ChildrenBean> children;

        public static class ChildrenBean {
            /**
             * english_name : Hospital
             * id : 10
             * name : 医院
             * image : 20160914/WX20160914-143335.png
             */

            public String english_name;
            /**
             * Ids repeat: the sample gives Hospital and consultation both id 10, so id is not a
             * unique key.
             */
            public String id;
            public String name;
            public String image;
        }
    }
}
