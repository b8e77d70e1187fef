/*
 * Extracts an ad id from raw ID3v2 metadata by decoding the text of TIT2 frames. extractAdId does
 * a cheap text search for the frame id across the whole array, and only then calls
 * extractTIT2Frame to parse the bytes. The parser checks the 10-byte tag header, reads the
 * syncsafe tag size, and skips an extended header if the flag byte marks one. It then walks the
 * frames with a byte cursor, decoding each matching frame according to its encoding byte.
 * Malformed or unsupported input yields null.
 */
package com.solrotix.pass.utils;

import java.io.UnsupportedEncodingException;

public class AnalyticsUtils {

    private static final String TAG = LogUtils.makeLogTag(AnalyticsUtils.class);

    public static final String ID3_TIT2_FRAME_IDENTIFIER = "TIT2";


    // Extract the AdId from the ID3 Metadata
    public static String extractAdId(byte[] id3Metadata) {
        String adId = null;

        // Decodes the whole array with the platform charset only to see whether "TIT2" appears
        // anywhere; if it does not, no parsing is done and null is returned.
        if (new String(id3Metadata).contains(ID3_TIT2_FRAME_IDENTIFIER)) {
            adId = extractTIT2Frame(id3Metadata, ID3_TIT2_FRAME_IDENTIFIER);
        }

        return adId;
    }

    private static String extractTIT2Frame(byte[] tag, String identifyID) {
        byte[] id3v2 = tag;
        int id3v2_size = id3v2.length;
        byte[] id3_head;
        String value = null;

        // A tag header is 10 bytes: "ID3", two version bytes, one flag byte and four size bytes.
        if (id3v2_size < 10) {
            LogUtils.LOGE(TAG, "Not an ID3 Tag");
            return null;
        }

        // Get the ID3 Head Tag
        id3_head = new String(id3v2, 0, 3).getBytes();

        if (!new String(id3_head).equals("ID3")) {
            LogUtils.LOGE(TAG, "Not an ID3 Tag");
            return null;
        }

        // Get the Version
        byte[] ver = new byte[2];
        System.arraycopy(id3v2, 3, ver, 0, 2);

        // Only major versions above 4 are rejected, so 2, 3 and 4 all go on to be parsed.
        if ((ver[0] > 3) && (ver[0] != 4)) {
            LogUtils.LOGD(TAG, "ID3 Version Unknown");
            return null;
        }

        // Get Flag
        byte flag = id3v2[5];
        boolean bExtend = false;

        // Bit 6 of the flag byte marks an extended header that follows the main header.
        if (((flag >> 6) & 0x1) == 1) {
            bExtend = true;
        }

        // Get ID3 Size
        byte[] id3_size = new byte[4];
        // [0]&0x7f 是为了保证第一个字节的有效位为7，
        System.arraycopy(id3v2, 6, id3_size, 0, 4);
        // Syncsafe size: each byte adds 7 bits (0x200000 = 2^21, 0x4000 = 2^14, 0x80 = 2^7).
        // Example: bytes 00 00 02 01 give 2*128 + 1 = 257.
        int tagSize = ((id3_size[0] & 0x7f) * 0x200000)
                + ((id3_size[1] & 0x7f) * 0x4000) + ((id3_size[2] & 0x7f) * 0x80)
                + (id3_size[3] & 0x7f);
        // k is the read cursor and starts just past the 10-byte header.
        int k = 10;
        if (bExtend) {
            if (id3v2_size < 14) {
                return null;
            }
            byte[] extSize = new byte[4];
            System.arraycopy(id3v2, 10, extSize, 0, 4);
            // The extended header size is decoded the same way; the cursor skips it and the
            // remaining tag size shrinks by the same amount.
            int extend_size = ((extSize[0] & 0x7f) * 0x200000)
                    + ((extSize[1] & 0x7f) * 0x4000) + ((extSize[2] & 0x7f) * 0x80)
                    + (extSize[3] & 0x7f);
            k += extend_size;
            tagSize -= extend_size;
        }

        // Get the Frames
        while ((tagSize > 10) && (id3v2_size > k)) {
            boolean unFoundIdentity = false;

            // A full frame header (4-byte id, 4-byte size, 2-byte flags) must remain, or the scan
            // stops.
            if (id3v2_size - k < 10) {
                break;
            }

            // Get Frame ID
            try {

                String FrameID = new String(id3v2, k, 4, "UTF-8");
                if (!FrameID.equals(identifyID))
                    unFoundIdentity = true;
            } catch (UnsupportedEncodingException e) {
                LogUtils.LOGE(TAG, "Error Getting Frame ID", e);
            }
            k += 4;

            // Get Frame Size
            byte frame_size[] = new byte[4];
            System.arraycopy(id3v2, k, frame_size, 0, 4);
            // Unlike the tag size, these bytes are not masked to 7 bits, only read unsigned.
            // Out-of-range results end the scan at the bounds check below.
            int size = (frame_size[0] & 0xff) * 0x1000000 + (frame_size[1] & 0xff)
                    * 0x10000 + (frame_size[2] & 0xff) * 0x100 + (frame_size[3] & 0xff);
            k += 4;

            // Get Flag
            byte flag2[] = new byte[2];
            System.arraycopy(id3v2, k, flag2, 0, 2);
            k += 2;

            // Stops when the frame body would run past the end of the array, so the reads below
            // stay in bounds.
            if (size < 0 || size > id3v2_size - k) {
                break;
            }

            // Frames with another id and empty frames are skipped; tagSize drops by the body plus
            // its 10-byte header.
            if (unFoundIdentity || size < 1) {
                k += size;
                tagSize -= size + 10;
                continue;
            }

            // Get Content
            byte encode = id3v2[k];
            if (encode == 3) {
                // UTF-8 Encode
                int addSize = 0;
                // The last byte is normally a terminator and is dropped. It is kept when it is not
                // 0. Example: size 6 ending in 'A' decodes 5 bytes from k+1.
                if (id3v2[k + size - 1] != 0)
                    addSize = 1;

                try {
                    if (size - 2 + addSize >= 0) {
                        value = new String(id3v2, k + 1, size - 2 + addSize, "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    LogUtils.LOGE(TAG, "Encoding Error", e);
                }
            } else if (encode == 0) {
                // ISO8859-1 Encode
                try {
                    // Drops the encoding byte and one trailing byte: size 6 decodes 4 bytes from
                    // k+1.
                    if (size >= 2) {
                        value = new String(id3v2, k + 1, size - 2, "ISO-8859-1");
                    }

                } catch (UnsupportedEncodingException e) {
                    LogUtils.LOGE(TAG, "Encoding Error", e);
                }
            } else if (encode == 1) {
                // UTF-16 Encode
                try {
                    // Drops the encoding byte and two trailing bytes. Java's "UTF-16" charset
                    // honours a byte-order mark and otherwise reads big-endian, which is why
                    // encodings 1 and 2 share it.
                    if (size >= 3) {
                        value = new String(id3v2, k + 1, size - 3, "UTF-16");
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.LOGE(TAG, "Encoding Error", e);
                }
            } else if (encode == 2) {
                // Big-Endian Encode
                try {
                    if (size >= 3) {
                        value = new String(id3v2, k + 1, size - 3, "UTF-16");
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.LOGE(TAG, "Encoding Error", e);
                }
            }

            // Scanning continues after a match, so a later decodable TIT2 frame overwrites value
            // and the last one wins.
            k += size;
            tagSize -= size + 10;
        }
        // Null when no TIT2 frame was decoded.
        return value;
    }
}
