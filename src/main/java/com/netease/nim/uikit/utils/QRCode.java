/*
 * Renders a string as a square QR code bitmap, optionally with a logo pasted over its center.
 * ZXing's QRCodeWriter produces a module matrix at the requested pixel size. That matrix is copied
 * row by row into an ARGB int array, black for set modules and white otherwise, and then into a
 * new Bitmap. The logo variant raises error correction to level H and writes the scaled logo
 * pixels into a central square in place of the matrix there. Encoding failures are printed and
 * return null, so callers must handle a null result.
 */
package com.netease.nim.uikit.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码
 */
public class QRCode {

    /**
     * Shared half side of the logo square. The logo method overwrites it with size / 10 on every
     * call, so concurrent calls with different sizes share one value; the plain method never reads
     * it.
     */
    private static int IMAGE_HALFWIDTH = 50;

    /**
     * 根据内容生成二维码图片  生成的二维码默认为方形，边长为500
     *
     * @param str   二维码包含的内容
     */
    public static Bitmap createQRCode(String str) {
        return createQRCode(str,500);
    }

    /**
     * 根据内容生成二维码图片
     * @param str   二维码包含的内容
     * @param size  二维码图片大小
     */
    public static Bitmap createQRCode(String str, int size) {
        try {
            //配置参数
            Hashtable<EncodeHintType,Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //生成二维矩阵,编码时指定大小
            BitMatrix matrix;
            matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
                    size, size,hints);

            //二维矩阵转为一维像素（一直横着排列）
            int[] pixels = new int[size*size];
            for (int y = 0; y < size; y++){
                for (int x = 0; x < size; x++){
                    if(matrix.get(x,y)){
                        pixels[y*size+x] = 0xff000000;
                    }else {
                        pixels[y*size + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片
            Bitmap source = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);  //需要在ARGB_8888的情况下解析，否则有问题
            source.setPixels(pixels, 0, size, 0, 0,size, size);   //带入像素数组
            return source;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据内容生成二维码图片
     * @param str       二维码包含的内容
     * @param logoBitmap  二维码图片中的logo
     */
    public static Bitmap createQRCodeWithLogo(String str, Bitmap logoBitmap) {
        return createQRCodeWithLogo(str,500,logoBitmap);
    }

    /**
     * 生成含LOGO二维码
     * @param str 文本信息
     */
    public static Bitmap createQRCodeWithLogo(String str, int size, Bitmap logoBitmap){
        try {
            // Example: size 500 gives 50, so the logo is scaled to 100 by 100 pixels.
            IMAGE_HALFWIDTH = size / 10;

            //配置参数
            Hashtable<EncodeHintType,Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  //内容所使用的编码
            //设置最高容错级别，解决logo覆盖扫描问题
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            //生成二维矩阵,编码时指定大小
            BitMatrix matrix;
            matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
                    size, size,hints);

            //二维矩阵转为一维像素（一直横着排列）,
            int halfW = matrix.getWidth()/2;
            int halfH = matrix.getHeight()/2;
            // 定义logo图片放置位置
            Matrix m = new Matrix();
            // Width and height are scaled separately, so a logo that is not square is stretched to
            // a square.
            float sx = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getHeight();

            //设置缩放
            m.setScale(sx, sy);
            Bitmap bmp = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), m, false);

            int[] pixels = new int[size*size];
            for (int y = 0; y < size; y++){
                for (int x = 0; x < size; x++){
                    // The bounds are strict on both sides. With halfW 250 and a half width of 50,
                    // the window covers x from 201 to 299, and the logo sample index x - 200 runs
                    // from 1 to 99, inside the 100-pixel scaled bitmap; row 0 and column 0 of the
                    // logo are never drawn.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {
                        //该位置用于存放图片信息
                        //记录图片每个像素信息
                        pixels[y * matrix.getWidth() + x] = bmp.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if(matrix.get(x,y)){
                            pixels[y*size+x] = 0xff000000;
                        }else {
                            pixels[y*size + x] = 0xffffffff;
                        }
                    }
                }
            }

            //生成二维码图片
            Bitmap source = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);  //需要在ARGB_8888的情况下解析，否则有问题
            source.setPixels(pixels, 0, size, 0, 0,size, size);   //带入像素数组
            return source;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
