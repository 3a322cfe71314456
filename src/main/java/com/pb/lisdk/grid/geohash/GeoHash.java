package com.pb.lisdk.grid.geohash;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.LineString;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.XYDirectPositionArray;
import com.mapinfo.midev.util.PublicAPI;
import com.pb.lisdk.grid.IHierarchicalGridCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Geohash library for Java.
 */
@PublicAPI
public final class GeoHash implements IHierarchicalGridCell, Serializable {
    /**
     * geo hash GeoHashes SpatialInfo is set to WGS84 long\lat
     */
    final static SpatialInfo SPATIAL_INFO = SpatialInfo.create(CoordSysConstants.longLatWGS84);
    /**
     * Base-32 alphabet: the index is the 5-bit value. The letters a, i, l and o are absent, so
     * decode rejects them.
     */
    final static char[] ENCODING_MAP = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g',
                                        'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /**
     * maps geo hash characters back to their 5-bit values
     */
    private final static Map<Character, Integer> DECODING_MAP = new HashMap<>(ENCODING_MAP.length);

    /**
     * Stores significant bits left-aligned, everything else set to 0.
     */
    private final long m_bits;
    /**
     * stores string representation of a geohash.
     */
    private final String m_hash;
    /**
     * stores geohash's envelope reference
     */
    private Envelope m_envelope;

    static {
        for (int i = 0; i < ENCODING_MAP.length; i++) {
            DECODING_MAP.put(ENCODING_MAP[i], i);
        }
    }

    /**
     * @param bits of the geo hash with significant bits left-aligned, everything else set to 0
     * @param hash string geo hash representation
     */
    private GeoHash(long bits, String hash) {
        m_bits = bits;
        m_hash = hash;
    }

    /**
     * @return long int with significant bits left-aligned, everything else set to 0
     */
    public long getBits() {
        return m_bits;
    }

    /**
     * @return geo hash in string format
     */
    @Override
    public String getHash() {
        return m_hash;
    }

    /**
     * @return geohash grid cell bounds
     */
    @Override
    public Envelope getBounds() {
        if (null == m_envelope) {
            // Computed lazily and cached; the race in the lazy init is harmless since every thread
            // computes an equal envelope.
            m_envelope = getBounds(m_bits, m_hash.length() * 5);
        }
        return m_envelope;
    }

    /**
     * @return IFeatureGeometry object representing GeoHash instance
     */
    @Override
    public IFeatureGeometry asFeatureGeometry() {
        // Called so that m_envelope is filled in before the fields below read it.
        getBounds();
        // Corners run LL, UL, UR, LR and back to LL, giving a closed five-point ring.
        double[] xArray = new double[]{m_envelope.getLLX(), m_envelope.getLLX(), m_envelope.getURX(),
                                       m_envelope.getURX(), m_envelope.getLLX()};
        double[] yArray = new double[]{m_envelope.getLLY(), m_envelope.getURY(), m_envelope.getURY(),
                                       m_envelope.getLLY(), m_envelope.getLLY()};
        IDirectPositionList dpa = new XYDirectPositionArray(xArray, yArray, xArray.length);
        return new MultiPolygon(SPATIAL_INFO, new LineString(SPATIAL_INFO, dpa));
    }

    /**
     * @return immediate sub cells within the current geo hash
     */
    @Override
    public List<GeoHash> getChildren() {
        // A 13-character child would need 65 bits, so a 12-character cell has none to give.
        checkState(m_hash.length() < 12, "A hash of 12 characters has no children");
        List<GeoHash> result = new ArrayList<GeoHash>(32);
        // Each character adds 5 bits just below the existing ones in left-aligned form: for a hash
        // of length 2 the new word sits at bits 49..53, i.e. a shift of 59 - 10 = 49.
        int wordShift = 59 - m_hash.length() * 5;
        // A child list is always exactly 32 cells, in alphabet order.
        for (int word = 0; word < 32; word++) {
            long shiftedWord = ((long)word) << wordShift;
            long newBits = m_bits | shiftedWord;

            result.add(new GeoHash(newBits, m_hash + ENCODING_MAP[word]));
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        final GeoHash geoHash = (GeoHash) o;
        // Equal bits with different lengths, such as a trailing '0' character, are different cells.
        return m_bits == geoHash.m_bits && m_hash.length() == geoHash.m_hash.length();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return m_hash.hashCode();
    }

    /**
     * @param longitude in degrees between -180 to 180, inclusive
     * @param latitude in degrees between -90 and 90, inclusive
     * @param precision number of significant digits in returned hash
     * @return GeoHash of the given point; interleaves the longitude and latitude bits and encodes the result as a
     *         base-32 string
     */
    public static GeoHash encode(double longitude, double latitude, int precision) {
        checkArgument(longitude >= -180, "Specified longitude must be >= -180");
        checkArgument(longitude <= 180, "Specified longitude must be <= 180");
        checkArgument(latitude >= -90, "Specified latitude must be >= -90");
        checkArgument(latitude <= 90, "Specified latitude must be <= 90");
        checkArgument(precision > 0, "Specified precision must be > 0 characters");
        checkArgument(precision <= 12, "Specified precision must be <= 12 characters");

        double minX = -180, minY = -90, maxX = 180, maxY = 90;
        boolean splitLongitude = true;
        long bits = 0;
        char[] result = new char[precision];
        int stringIndex = 0;
        final int significantBits = precision * 5;

        // process each binary digit
        for (int n = 0; n < significantBits; n++) {
            if (splitLongitude) {
                // add one bit to the hash value for the longitude
                double midpoint = (minX + maxX) / 2;
                if (longitude < midpoint) {
                    // it's in the lower range
                    maxX = midpoint;
                    bits = Bits.add0(bits);
                } else {
                    // it's in the upper range
                    minX = midpoint;
                    bits = Bits.add1(bits);
                }
            } else {
                // add one bit to the hash value for the latitude
                double midpoint = (minY + maxY) / 2;
                if (latitude < midpoint) {
                    // it's in the lower range
                    maxY = midpoint;
                    bits = Bits.add0(bits);
                } else {
                    // it's in the upper range
                    minY = midpoint;
                    bits = Bits.add1(bits);
                }
            }

            splitLongitude = !splitLongitude;

            // check if we've hit a 5 bit boundary
            if ((n + 1) % 5 == 0) {
                // Before alignment the bits sit right-aligned, so the low 5 bits are the character
                // just completed.
                result[stringIndex] = ENCODING_MAP[Bits.last5Bits(bits)];
                stringIndex++;
            }
        }
        // Precision is capped at 12, so at most 60 bits are used and the left shift stays within
        // the 64-bit long.
        bits = Bits.leftAlign(bits, significantBits);

        return new GeoHash(bits, new String(result));
    }

    /**
     * @param hash string representation of geo hash
     * @return GeoHash corresponding to given string hash
     */
    public static GeoHash decode(String hash) {
        checkArgument(StringUtils.isNotEmpty(hash), "Specified hash cannot be null or empty");
        checkArgument(StringUtils.length(hash) <= 12, "Specified hash length must be <= 12");

        long bits = 0;
        for (int n = 0; n < hash.length(); n++) {
            char c = hash.charAt(n);
            Integer word = DECODING_MAP.get(c);
            checkArgument(word != null, "Invalid character in hash: " + c);

            // Each character shifts in five bits; 12 characters give 60 bits, which fits in a
            // long.
            bits <<= 5;
            bits |= word;
        }

        bits = Bits.leftAlign(bits, hash.length() * 5);

        return new GeoHash(bits, hash);
    }

    /**
     * @param bits       binary representation of the geo hash with significant bits left-aligned.
     * @param significantBits number of significant bits
     * @return string representation of geo hash with specified binary value and number of significant bits
     */
    public static GeoHash decode(long bits, int significantBits) {
        checkArgument(significantBits <= 60, "Specified number of significant bits must be <= 60");
        checkArgument(significantBits > 0, "Specified number of significant bits must be > 0");
        checkArgument(significantBits % 5 == 0, "Specified number of significant bits must be a multiple of 5");

        // An arithmetic shift is fine here because only the low 5 bits of each step are read.
        long bitsCopy = Bits.rightAlign(bits, significantBits);

        int precision = significantBits / 5;
        char[] result = new char[precision];

        for (int n = precision - 1; n >= 0; n--) {
            result[n] = ENCODING_MAP[Bits.last5Bits(bitsCopy)];
            bitsCopy >>= 5;
        }

        // Bits past significantBits are cleared, so the cell matches the one decoded from its string.
        return new GeoHash(Bits.leftAlign(Bits.rightAlign(bits, significantBits), significantBits), new String(result));
    }

    /**
     * @param minX min x, inclusive
     * @param minY min y, inclusive
     * @param maxX max x, inclusive
     * @param maxY max y, inclusive
     * @param precision number of significant digits in returned hashes
     * @return List of all geo hashes that intersect the specified bounding box
     */
    public static List<GeoHash> encode(double minX, double minY, double maxX, double maxY, int precision) {
        checkArgument(minX >= -180, "Specified longitude must be >= -180");
        checkArgument(minX <= 180, "Specified longitude must be <= 180");
        checkArgument(maxX >= -180, "Specified longitude must be >= -180");
        checkArgument(maxX <= 180, "Specified longitude must be <= 180");
        checkArgument(minY >= -90, "Specified latitude must be >= -90");
        checkArgument(minY <= 90, "Specified latitude must be <= 90");
        checkArgument(maxY >= -90, "Specified latitude must be >= -90");
        checkArgument(maxY <= 90, "Specified latitude must be <= 90");
        checkArgument(precision > 0, "Specified precision must be > 0 characters");
        checkArgument(precision <= 12, "Specified precision must be <= 12 characters");

        // Corners are normalised with min and max, so swapped arguments still describe the same
        // box.
        GeoHash lowerLeft = encode(Math.min(minX, maxX), Math.min(minY, maxY), precision);
        GeoHash upperRight = encode(Math.max(minX, maxX), Math.max(minY, maxY), precision);

        final int significantBits = precision * 5;

        long lowerLeftLatitudeBits = getLatitudeBits(lowerLeft.m_bits, significantBits);
        long lowerLeftLongitudeBits = getLongitudeBits(lowerLeft.m_bits, significantBits);

        long upperRightLatitudeBits = getLatitudeBits(upperRight.m_bits, significantBits);
        long upperRightLongitudeBits = getLongitudeBits(upperRight.m_bits, significantBits);

        // The masks wrap the x and y counters back into their bit width after each increment.
        long longBitsMask = Bits.getLastNBitMask(getNumberOfLongitudeBits(significantBits));
        long latBitMask = Bits.getLastNBitMask(getNumberOfLatitudeBits(significantBits));

        List<GeoHash> result = new ArrayList<GeoHash>();

        // Every longitude column between the two corner cells is paired with every latitude row,
        // so the result size is the product of the two ranges; a large box at high precision can
        // give a very large list.
        for (long x = lowerLeftLongitudeBits; x <= upperRightLongitudeBits; x++) {
            x = x & longBitsMask;
            for (long y = lowerLeftLatitudeBits; y <= upperRightLatitudeBits; y++) {
                y = y & latBitMask;

                result.add(interleaveBits(x, y, significantBits));
            }
        }

        return result;
    }

    /**
     *
     * @param longitudeBits actual longitude significant bits
     * @param latitudeBits actual latitude significant bits
     * @param significantBits number of significant bits, guaranteed to be multiple of 5
     * @return result of interleaving two bit sets into one
     */
    private static GeoHash interleaveBits(long longitudeBits, long latitudeBits, int significantBits) {

        // Longitude gets the extra bit when the count is odd: 25 bits split into 13 longitude and
        // 12 latitude.
        longitudeBits = Bits.leftAlign(longitudeBits, getNumberOfLongitudeBits(significantBits));
        latitudeBits = Bits.leftAlign(latitudeBits, getNumberOfLatitudeBits(significantBits));

        char[] result = new char[significantBits / 5];
        int stringIndex = 0;

        long bits = 0L;
        int latitudeIndex = 0, longitudeIndex = 0;
        boolean splitLongitude = true;
        // process each binary digit
        for (int n = 0; n < significantBits; n++) {
            if (splitLongitude) {
                // add one bit to the hash value for the longitude
                boolean isSet = Bits.isSet(longitudeBits, longitudeIndex);
                longitudeIndex++;
                if (isSet) {
                    bits = Bits.add1(bits);
                } else {
                    bits = Bits.add0(bits);
                }
            } else {
                // add one bit to the hash value for the latitude
                boolean isSet = Bits.isSet(latitudeBits, latitudeIndex);
                latitudeIndex++;
                if (isSet) {
                    bits = Bits.add1(bits);
                } else {
                    bits = Bits.add0(bits);
                }
            }

            splitLongitude = !splitLongitude;

            // check if we've hit a 5 bit boundary
            if ((n + 1) % 5 == 0) {
                result[stringIndex] = ENCODING_MAP[Bits.last5Bits(bits)];
                stringIndex++;
            }
        }
        bits = Bits.leftAlign(bits, significantBits);

        return new GeoHash(bits, new String(result));
    }

    /**
     * @param bitset geo hash bits
     * @param precision number of significant bits to take into account
     * @return boundary of the of geo hash with the specified bitset
     */
    private static Envelope getBounds(long bitset, int precision) {

        double minX = -180, minY = -90, maxX = 180, maxY = 90;
        boolean splitLongitude = true;

        // process each binary digit
        for (int n = 0; n < precision; n++) {
            // Bit index 0 is the most significant bit, matching the left-aligned storage.
            boolean isSet = Bits.isSet(bitset, n);

            if (splitLongitude) {
                // narrow the longitude range by one bit
                double midpoint = (minX + maxX) / 2;
                if (isSet) {
                    minX = midpoint;
                } else {
                    maxX = midpoint;
                }
            } else {
                // narrow the latitude range by one bit
                double midpoint = (minY + maxY) / 2;
                if (isSet) {
                    minY = midpoint;
                } else {
                    maxY = midpoint;
                }
            }

            splitLongitude = !splitLongitude;
        }

        return new Envelope(minX, minY, maxX, maxY, SPATIAL_INFO);
    }

    /**
     * @param bits geo hash bits.
     * @param significantBits number of significant bits, assumed to be multiple of 5.
     * @return actual latitude bits from the provided geo hash bits (keeps the bits at odd positions)
     */
    private static long getLatitudeBits(long bits, int significantBits) {
        // Shifting left by one puts latitude bits at the even positions. For 25 bits the loop
        // visits 24 positions and keeps 12 of them.
        return getEvenBits(bits << 1, significantBits - 1);
    }

    /**
     * @param bits geo hash bits.
     * @param significantBits number of significant bits, assumed to be multiple of 5.
     * @return actual longitude bits from the provided geo hash bits (filters out every odd bit)
     */
    private static long getLongitudeBits(long bits, int significantBits) {
        return getEvenBits(bits, significantBits);
    }

    /**
     * @param bits geo hash bit set
     * @param significantBits number of significant bits
     * @return set that contains only significant bits from original set found at even positions  (0, 2, 4, ...)
     */
    private static long getEvenBits(long bits, int significantBits) {
        long result = 0L;
        // process each binary digit
        for (int n = 0; n < significantBits; n++) {
            if (n % 2 == 0) {
                if (Bits.isSet(bits, n)) {
                    result = Bits.add1(result);
                } else {
                    result = Bits.add0(result);
                }
            }
        }
        return result;
    }

    /**
     * @param significantBits number of significant bits, need to be multiple of 5 in order to produce geo hash string
     *                        representation
     * @return number of longitude bits in the geo hash with provided number of significant bits
     */
    private static int getNumberOfLongitudeBits(int significantBits) {
        if (significantBits % 2 == 0) {
            return significantBits / 2;
        } else {
            return significantBits / 2 + 1;
        }
    }

    /**
     * @param significantBits number of significant bits, need to be multiple of 5 in order to produce geo hash string
     *                        representation
     * @return number of latitude bits in the geo hash with provided number of significant bits
     */
    private static int getNumberOfLatitudeBits(int significantBits) {
        return significantBits / 2;
    }

    /**
     * Bits class is responsible for a number of bitwise bit set operations. Two general operations are adding bits and
     * querying existing bits.
     */
    private static class Bits {
        private final static long LAST_5_BITS_MASK = 0x1F;
        private final static long ALL_BITS_ON_MASK = 0xFFFFFFFFFFFFFFFFL;

        /**
         * @param bits value to query
         * @param index of the specified bitset to query (index zero is the most-significant bit)
         * @return true if bit at specified index is set to 1, meaning that corresponding lat/long interval is on upper
         *         side of the bounding box, or false if bit is set to 0 meaning that corresponding lat/long interval is
         *         on lower side of the bounding box
         */
        private static boolean isSet(long bits, int index) {
            // Shifting an arithmetic long right and masking with 1 isolates the bit, whatever the
            // sign.
            return ((bits >> (63 - index)) & 0x01) == 1;
        }

        /**
         * @param bits value to add bit to
         * @return new bits value, with last bit set to zero and all other bits the same as original
         */
        private static long add0(long bits) {
            bits <<= 1;

            return bits;
        }

        /**
         * @param bits value to add bit to
         * @return new bits value, with last bit set to 1 and all other bits the same as original
         */
        private static long add1(long bits) {
            bits <<= 1;
            bits |= 1;

            return bits;
        }

        /**
         * Efficiently get last 5 bits as a integer (to index into character array).
         * Assumption: long value, once shifted is right aligned.
         */
        private static int last5Bits(long bits) {
            return (int) (bits & LAST_5_BITS_MASK);
        }

        /**
         * @param n number of the resulting bits set to 1, rest of the bits set to 0
         * @return bitset with n lowest bits set to 1, rest of the bits set to 0
         */
        private static long getLastNBitMask(long n) {
            // n must be between 1 and 64, since Java masks the shift distance; n = 0 would yield
            // all ones, not zero.
            return ALL_BITS_ON_MASK >>> (64 - n);
        }

        /**
         * @param bits value to align
         * @param significantBits number of most-significant bits to shift to
         * @return bit set shifted so that the significant bits are left-aligned
         */
        private static long leftAlign(long bits, int significantBits) {
            // A significantBits of 0 would give a shift of 64, which Java treats as 0, so the
            // value is left unchanged.
            return bits << (64 - significantBits);
        }

        /**
         * @param bits value to align
         * @param significantBits number of most-significant bits to align to
         * @return bit set shifted so that the significant bits are right-aligned
         */
        private static long rightAlign(long bits, int significantBits) {
            // An arithmetic shift copies the sign bit into the upper bits; callers that read only
            // the low bits are unaffected.
            return bits >> (64 - significantBits);
        }
    }

}
