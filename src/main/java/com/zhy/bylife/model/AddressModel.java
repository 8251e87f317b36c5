/*
 * Holds a list of geocoded address results. Each result has a source, a bound string, a lat/lng
 * location, components from province down to street, a precise value and a formatted address.
 * GeneralModel supplies the status fields.
 */
package com.zhy.bylife.model;

import java.util.List;

public class AddressModel extends GeneralModel{

    public List<ResultBean> result;

    public static class ResultBean {
        public String source;
        public String bound;
        public LocationBean location;
        public AddressComponentsBean address_components;
        public double precise;
        public String formatted_address;

        public static class LocationBean {
            public double lat;
            public double lng;
        }

        public static class AddressComponentsBean {
            public String city;
            public String district;
            public String street;
            public String province;
            public String level;
        }
    }
}
