/*
 * Encodes a string into a scaled matrix with a margin on every side. a checks that the format is
 * PDF_417 and applies the optional hints to a new e_2 encoder and to local settings. It then calls
 * encodeToMatrix, which encodes the contents and fetches a base-scale matrix to choose an
 * orientation and a whole-number scale. When that scale is above 1 it fetches the matrix again at
 * that scale, and toBitMatrix pads the cells with the margin.
 */
package pdf417;

import bc.d_2;
import bc.e_2;

import java.nio.charset.Charset;
import java.util.Map;

import sb.c_2;
import sb.g_2;
import sb.h_2;

import vb.b_2;

/**
 * The main class which implements PDF417 writing.
 */
public final class Pdf417Writer implements g_2 {

    /**
     * The output is wider and taller than the input by twice the margin. Its row index starts at
     * e() - margin - 1 and falls as the input row rises, so input row 0 lands farthest from output
     * row 0. The input must have at least one row.
     */
    private static b_2 toBitMatrix(byte[][] input, int margin) {
        b_2 output = new b_2(input[0].length + 2 * margin, input.length + 2 * margin);
        output.b();
        for (int y = output.e() - margin - 1, inY = 0; inY < input.length; y--, inY++) {
            byte[] inputY = input[inY];
            for (int x = 0; x < input[0].length; x++) {
                // Zero is white in the bytematrix
                if (inputY[x] == 1) {
                    output.g(x + margin, y);
                }
            }
        }
        return output;
    }

    private static b_2 encodeToMatrix(e_2 encoder, String contents, int errorCorrectionLevel,
                                      int width, int height, int margin) throws h_2 {
        encoder.e(contents, errorCorrectionLevel);
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean rotated = false;
        // Rotates when the requested box and the matrix differ in orientation. For a request 100
        // wide and 300 tall, with a matrix wider than tall, the test compares true with false and
        // the matrix is turned.
        if ((height > width) != (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }

        // Integer division gives the largest whole factor that fits both sides: a width of 400
        // over 120 columns gives 3. A result of 0 or 1 keeps the base-scale matrix.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;

        if (scale > 1) {
            // scale << 2 is scale * 4, which keeps the 1 to 4 ratio of the base call, so scale 3
            // asks for b(3, 12). The encoder returns this matrix unrotated, so it is rotated here
            // to match.
            byte[][] scaledMatrix = encoder.f().b(scale, scale << 2);
            if (rotated) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(originalScale, margin);
    }

    /**
     * Quarter turn clockwise: input row y becomes column rows - 1 - y. A 2 by 3 input gives a 3 by
     * 2 output whose last column holds input row 0.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
        for (int y = 0; y < matrix.length; y++) {
            int yy = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x++) {
                rotatedMatrix[x][yy] = matrix[y][x];
            }
        }
        return rotatedMatrix;
    }

    /**
     * Defaults are error correction 2 and margin 30. Most hint values are read through toString,
     * so the string "10" and the Integer 10 give the same margin. A null value or an unparsable
     * string throws.
     */
    @Override
    public b_2 a(String contents, sb.a_2 format, int width, int height,
                 Map<c_2, ?> hints) throws h_2 {
        if (format != sb.a_2.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        e_2 encoder = new e_2();

        int errorCorrectionLevel = 2;
        int margin = 30;

        if (hints != null) {
            if (hints.containsKey(c_2.PDF417_COMPACT)) {
                encoder.h(Boolean.valueOf(hints.get(c_2.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(c_2.PDF417_COMPACTION)) {
                encoder.i(bc.c_2.valueOf(hints.get(c_2.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(c_2.PDF417_DIMENSIONS)) {
                // This hint is cast, not parsed, so its value must already be a d_2.
                d_2 dimensions = (d_2) hints.get(c_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }
            if (hints.containsKey(c_2.MARGIN)) {
                margin = Integer.parseInt(hints.get(c_2.MARGIN).toString());
            }
            if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(c_2.CHARACTER_SET)) {
                encoder.k(Charset.forName(hints.get(c_2.CHARACTER_SET).toString()));
            }
        }
        return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }
}
