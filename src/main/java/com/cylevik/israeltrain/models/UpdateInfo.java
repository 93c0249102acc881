/*
 * Holds a service update or report mapped by Gson. It carries the affected station list, a "float"
 * flag, a report type and image, validity start and end strings, and content, links and names in
 * Hebrew, English, Arabic and Russian. Gson fills the private fields by reflection and the class
 * only exposes getters.
 */
package com.cylevik.israeltrain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateInfo {
        /**
         * The JSON key "station" maps to stationList. Fields without an annotation use their own
         * names as keys.
         */
        @SerializedName("station")
        private List<String> stationList;
        /**
         * "float" is a Java keyword, so the JSON key is mapped onto isFloat. If the key is absent
         * the value stays false.
         */
        @SerializedName("float")
        private boolean isFloat;

        private String reportImage;
        /**
         * Validity bounds are kept as raw strings, and nothing here parses or checks them.
         */
        private String startValidationOfReport;
        private String endValidationOfReport;
        private String updateContentHeb;
        private String updateContentEng;
        private String updateContentArb;
        private String updateContentRus;
        private String updateLinkHeb;
        private String updateLinkEng;
        private String updateLinkArb;
        private String updateLinkRus;
        private String nameHeb;
        private String nameEng;
        private String nameRus;
        private String nameArb;
        private String reportType;

    public String getUpdateContentArb() {
        return updateContentArb;
    }

    public String getUpdateContentEng() {
        return updateContentEng;
    }

    public String getUpdateContentHeb() {
        return updateContentHeb;
    }

    public String getUpdateContentRus() {
        return updateContentRus;
    }

    public String getUpdateLinkArb() {
            return updateLinkArb;
        }

        public String getUpdateLinkEng() {
            return updateLinkEng;
        }

        public String getUpdateLinkHeb() {
            return updateLinkHeb;
        }

        public String getUpdateLinkRus() {
            return updateLinkRus;
        }

        public String getReportType() {
            return reportType;
        }

        public String getReportImage() {
            return reportImage;
        }

        public String getNameArb() {
            return nameArb;
        }

        public String getNameEng() {
            return nameEng;
        }

        public String getNameHeb() {
            return nameHeb;
        }

        public String getNameRus() {
            return nameRus;
        }

        public String getStartValidationOfReport() {
            return startValidationOfReport;
        }

        public String getEndValidationOfReport() {
            return endValidationOfReport;
        }

        public boolean isFloat() {
            return isFloat;
        }

        /**
         * Returns the stored list itself, which is null when the JSON had no "station" key.
         */
        public List<String> getStationList() {
            return stationList;
        }

}
