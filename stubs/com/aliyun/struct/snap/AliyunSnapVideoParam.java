package com.aliyun.struct.snap;

import com.aliyun.struct.common.VideoQuality;

/**
 * Plain stand-in for the Aliyun short-video SDK: recorder and cropper settings (the stand-in
 * screens record nothing, so none of them is read).
 */
public class AliyunSnapVideoParam {

    public static class Builder {
        /**
         * Each setter drops its value and build() returns an empty param, while the Aliyun builder
         * keeps them for the recorder.
         */
        public Builder setMinDuration(int ms) {
            return this;
        }

        public Builder setMaxDuration(int ms) {
            return this;
        }

        public Builder setMinVideoDuration(int ms) {
            return this;
        }

        public Builder setMaxVideoDuration(int ms) {
            return this;
        }

        public Builder setMinCropDuration(int ms) {
            return this;
        }

        public Builder setRatioMode(int mode) {
            return this;
        }

        public Builder setSortMode(int mode) {
            return this;
        }

        public Builder setVideQuality(VideoQuality quality) {
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder setFrameRate(int rate) {
            return this;
        }

        public AliyunSnapVideoParam build() {
            return new AliyunSnapVideoParam();
        }
    }
}
