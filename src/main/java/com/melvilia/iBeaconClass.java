/*
 * Turns a Bluetooth LE scan record into an iBeacon value. fromScanData walks the advertising
 * structures, each one a length byte followed by that many bytes, and fills a value from the first
 * structure that carries the iBeacon manufacturer prefix. The value holds the UUID text, major,
 * minor, the RSSI passed in and the device address.
 */
package com.melvilia;

import android.bluetooth.BluetoothDevice;

/**
 * iBeacon 广播解析
 */
public class iBeaconClass {

    public static class iBeacon {
        public String proximityUuid;
        public int major;
        public int minor;
        public int rssi;
        public String bluetoothAddress;

        public int major() {
            return major;
        }

        public int minor() {
            return minor;
        }

        public int rssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }

    /**
     * 从广播数据中找出厂商数据(0xFF)：0x4C 0x00(Apple) 0x02 0x15，
     * 然后是 16 字节 UUID、2 字节 major、2 字节 minor、1 字节发射功率。
     * 不是 iBeacon 广播时返回 null。
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int pos = 0;
        while (pos < scanRecord.length) {
            // The byte is masked so the length reads as 0 to 255 instead of a negative number.
            int len = scanRecord[pos] & 0xff;
            // A zero length ends the data. A structure that would run past the array stops the
            // walk, so every later read stays in bounds.
            if (len == 0 || pos + 1 + len > scanRecord.length) {
                break;
            }
            // 26 bytes is the smallest iBeacon payload: 1 type byte, 2 company bytes, 2 prefix
            // bytes, 16 UUID bytes, 2 for major, 2 for minor and 1 for power.
            if (len >= 26 && (scanRecord[pos + 1] & 0xff) == 0xff
                    && (scanRecord[pos + 2] & 0xff) == 0x4c && scanRecord[pos + 3] == 0x00
                    && scanRecord[pos + 4] == 0x02 && scanRecord[pos + 5] == 0x15) {
                iBeacon beacon = new iBeacon();
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex grouping.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", scanRecord[pos + 6 + i] & 0xff));
                }
                beacon.proximityUuid = uuid.toString();
                // Major is read big-endian, so bytes 0x01 0x02 give 258.
                beacon.major = ((scanRecord[pos + 22] & 0xff) << 8) | (scanRecord[pos + 23] & 0xff);
                beacon.minor = ((scanRecord[pos + 24] & 0xff) << 8) | (scanRecord[pos + 25] & 0xff);
                beacon.rssi = rssi;
                beacon.bluetoothAddress = device.getAddress();
                return beacon;
            }
            // Skips the length byte plus its payload to reach the next structure.
            pos += 1 + len;
        }
        return null;
    }
}
