/*
 * Encodes a string into a Data Matrix barcode as a ZXing BitMatrix. encode checks the input, reads
 * optional shape and size hints, then runs ZXing's high-level encoder, picks a symbol size, adds
 * ECC200 error correction and places the codewords. buildMatrix wraps each data region in its
 * border modules, and scaleMatrix enlarges the modules by a whole factor and centres them in the
 * requested size.
 */
package datamatrix;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer {


    private static BitMatrix scaleMatrix(ByteMatrix src, int maxWidth, int maxHeight) {
        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();
        int actualWidth = Math.max(maxWidth, sourceWidth);
        int actualHeight = Math.max(maxHeight, sourceHeight);
        // Scale is the largest whole factor that fits both axes, and it is at least 1 because the
        // actual sizes are never below the source. For example, a 14x14 symbol into 100x120 gives
        // min(7,8)=7, with offsets (100-98)/2=1 and (120-98)/2=11.
        int scale = Math.min(actualWidth / sourceWidth, actualHeight / sourceHeight);
        int left = (actualWidth - sourceWidth * scale) / 2;
        int top = (actualHeight - sourceHeight * scale) / 2;

        BitMatrix out;
        // When the request is smaller than the symbol on either axis, scale is already 1, so the
        // output is the bare symbol with no margins.
        if (maxHeight < sourceHeight || maxWidth < sourceWidth) {
            left = 0;
            top = 0;
            out = new BitMatrix(sourceWidth, sourceHeight);
        } else {
            out = new BitMatrix(maxWidth, maxHeight);
        }

        out.clear();
        for (int inputY = 0, outputY = top; inputY < sourceHeight; inputY++, outputY += scale) {
            for (int inputX = 0, outputX = left; inputX < sourceWidth; inputX++, outputX += scale) {
                if (src.get(inputX, inputY) == 1) {
                    out.setRegion(outputX, outputY, scale, scale);
                }
            }

        }
        return out;

    }

    /**
     * Each data region gets an alternating top row, a solid left column, an alternating right
     * column and a solid bottom row. The full symbol is therefore the data size plus two modules
     * per region on each axis.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;
        for (int y = 0; y < symbolHeight; y++) {
            // Before a region's first data row, a row is written across the whole symbol width
            // with modules set on even columns.
            if (y % symbolInfo.matrixHeight == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    // The right edge of each region alternates with the parity of the data row.
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }
        return scaleMatrix(matrix, width, height);
    }


    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {

        // A null contents string fails here with a NullPointerException, before any format check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Without hints, the shape is FORCE_NONE and sizes are unrestricted, so the symbol lookup
        // may pick a square or a rectangular symbol.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;

        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The final true makes the lookup throw rather than return null when no symbol size can
        // hold the encoded data.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place must run before buildMatrix reads the bits through getBit.
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo, width, height);
    }
}
