// Stand-in for drarebex.blelib.utils.HexCodec, which no registry serves: hex text and BCD conversions.
package drarebex.blelib.utils;

public class HexCodec {
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The BCD digits without a leading zero: {0x05} gives "5", {0x12} gives "12". */
    public static String bcd2Str(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return sb.charAt(0) == '0' ? sb.substring(1) : sb.toString();
    }
}
