/* Stand-in for the Baidu Map SDK's MyLocationData: the position shown by the map's location
 * layer. Not the vendor's code. */
package com.baidu.mapapi.map;

/**
 * Only stores the builder's four values, unread and undrawn here, whereas the SDK's map shows this
 * position on its location layer.
 */
public class MyLocationData {

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final float direction;

    private MyLocationData(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        accuracy = builder.accuracy;
        direction = builder.direction;
    }

    public static class Builder {

        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
