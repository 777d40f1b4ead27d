package com.lorrivel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Simple utility methods.
 */
public class Utils {

    /*** Returns two raised to one more than the rounded-up base 2 logarithm of n,
     *   i.e. twice the smallest power of two not below a positive n.
     *
     * @param n integer to be converted to power of two.
     * @return resulting power of two
     */
    public static int nextPowerOfTwo(int n) {
        // For n = 5: log2 is about 2.32, rounded up to 3, and 2 << 3 = 16. n = 8 also gives 16,
        // and n = 1 gives 2.
        return 2 << ((int)Math.ceil((float)(Math.log(n) / Math.log(2))));
    }

    /*** Transforms vector by given matrix.
     *
     * @param matrix matrix used for transform
     * @param inputVector vector to be transformed
     * @param outVector output transformed vector
     */
    public static void transformVector(float [] matrix, float [] inputVector, float [] outVector) {
        // The matrix is a column-major 4x4 with the translation in elements 12 to 14. The input is
        // treated as a point with w = 1, and there is no perspective divide. outVector must not be
        // the same array as inputVector.
        for(int row = 0; row < 3; row++) {
            outVector[row] = matrix[row + 12];
            for (int col = 0; col < 3; col++) {
                outVector[row] += inputVector[col] * matrix[row + 4 * col];
            }
        }
    }

    /*** Adds the vector transformed by the matrix, without its translation, onto outVector. */
    public static void accumulateTransform(float [] matrix, float [] inputVector, float [] outVector) {
        // Same layout, but the translation is skipped, so this suits directions. Results are added
        // to what outVector already holds.
        for(int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                outVector[row] += inputVector[col] * matrix[row + 4 * col];
            }
        }
    }

    /*** Returns the text after the first colon of the first "getprop" line containing propName, or an empty string. */
    public static String getSystemProperty(final String propName) {
        final String[] lineRef = {null};
        try {
            // Runs getprop with a 1000 ms limit. Any exception from the runner is ignored and the
            // empty default is returned.
            ThreadRunner.runWithTimeLimit(new Runnable() {
                @Override
                public void run() {
                    BufferedReader br = null;
                    try {
                        Process p = Runtime.getRuntime().exec("getprop");
                        br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // The first line containing propName anywhere wins, including lines
                            // where it is only part of a longer name.
                            if (line.length() > 0 && line.contains(propName)) {
                                lineRef[0] = line;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
            //ignore
        }
        String value = "";
        if (lineRef[0] != null) {
            int pos = lineRef[0].indexOf(':');
            // The result keeps everything after the colon, including a leading space. With no
            // colon past index 0, or fewer than two characters after it, the whole line is
            // returned.
            if (pos > 0 && (pos + 2) < lineRef[0].length()) {
                value = lineRef[0].substring(pos + 1);
            } else {
                value = lineRef[0];
            }
        }
        return value;
    }

}
