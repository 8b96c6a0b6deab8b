package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Base class of the printer models that build the print data.<br>
 */
public abstract class PrinterModel {
    protected PrintData mPrintData;                 /// Image data to the printer protocol and .prn file instance.
    protected byte[] mCustomInfo = null;
    protected static int writeSize;                 /// Size of the data to be sent.
    public int[] pageSizeByte = null;

    static {
        System.loadLibrary("createdata");
    }
    /**
     * Create a protocol data of the image
     * @param bitmap        Image model object to be printed
     * @param mode          brightness value
     * @return              0: normal
     *                      others: various errors
     */
    protected int createPrnData(Bitmap bitmap, int mode) {
        int result = 0;

        /// Create a new PrintData to be filled
        mPrintData = new PrintData();

        result = createPrnDataFromImage(mPrintData, bitmap, mode);

    return result;
    }

    /**
     * Create a protocol data of the PDF
     * @param inputPdfFilePath  filename(filepath) of PDF
     * @param outputImgFilePath filename(filepath) of PRINT IMAGE
     * @param mode              brightness value
     * @param pageNo            page No of PDF
     * @return                  0: normal
     *                          others: various errors
     */
    protected int createPrnData(String inputPdfFilePath, String outputImgFilePath, int mode, int pageNo) {

        int result = 0;

        /// Create a new PrintData to be filled
        mPrintData = new PrintData();

        result = createPrnDataFromPDF(mPrintData, inputPdfFilePath, outputImgFilePath, mode, pageNo);

        return result;
    }


    protected byte[] createOneBitBitmap(int width, int height, int bright, boolean isLandscape, double scaleRatio, int dstWidth, int dstHeight){

        long start = System.currentTimeMillis();
        byte[] rasterData = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, bright, 1, isLandscape, scaleRatio, dstWidth, dstHeight, 1);
        Log.d("BrotherAndroidSdk","native=" + (System.currentTimeMillis()-start));

        return rasterData;
    }

    protected boolean isCustomModel() {
        return false;
    }

    protected boolean setCustomPaperInfo() {
        return false;
    }

    protected boolean getCustomPaperInfo(){
        return false;
    }

    /**
     * Get the size of the records sent
     * @return size of the records sent
     */
    public int getWriteSize (){
        return writeSize;
    }

    protected void setWriteSize(int size){
        writeSize = size;
    }

    public PrintData getPrintData () {
        return mPrintData;
    }

    protected abstract byte[] createRasterData(byte[] src, int width, int height);

    /**
     *
     * @param controller        instance of setting information
     * @param bitmap            image model object to be printed
     * @param exposure          brightness value
     * @return                  0: normal
     *                          others: various errors
     */
    protected int createPrnDataFromImage(PrintData controller, Bitmap bitmap, int exposure) {
        if (isCustomModel()) {
            /// Set the value of the custom
            if (!setCustomPaperInfo()) {
                return 6;
            }
        }

        int result = 0;

        try {
            if (!createRGBFile(bitmap, controller)) {
                return 3;
            } else {

                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();

                Paper paper = new Paper();

                // Target intended to print the image width
                int imageReqWidth = paper.getWidth(Parameter.mPaperSize);
                int imageReqHeigth = paper.getHeight(Parameter.mPaperSize);

                boolean isLandscape = Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE;

                double scaleTmp = 1;
                scaleTmp = controller.getScale(srcWidth, srcHeight, imageReqWidth, imageReqHeigth);

                int dstWidth = srcWidth;
                int dstHeight = srcHeight;

                if(scaleTmp != 1) {
                    // setting scale
                    dstWidth = (int) (srcWidth * scaleTmp + 0.5);
                    dstHeight = (int) (srcHeight * scaleTmp + 0.5);
                }

                byte[] data = createOneBitBitmap(srcWidth, srcHeight,exposure, isLandscape, scaleTmp, dstWidth, dstHeight);
                if (null == data) {
                    return 4;
                }

                // get exchanged data when landscape
                if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
                    imageReqWidth = dstHeight;
                    imageReqHeigth =  dstWidth;
                } else {
                    imageReqWidth = dstWidth;
                    imageReqHeigth =  dstHeight;
                }

                /// Generate the raster data, passing one-bit data

                controller.buffer = createRasterData(data,
                        imageReqWidth,
                        imageReqHeigth
                );

                if (controller.buffer == null) {
                    return 2;
                }

                //  Error when the size of the transmission data is small
                if (controller.buffer.length < writeSize) {
                    return 1;
                }
            }

        } catch (OutOfMemoryError err) {
            result = 1;
        }
        return result;
    }

    /**
     *
     * @param controller        instance of setting information
     * @param inputPdfFilePath  filename(filepath) of PDF
     * @param outputImgFilePath filename(filepath) of PRINT IMAGE
     * @param exposure          brighteness value
     * @param pageNo            page No of PDF
     * @return                  0: normal
     *                          others: various error
     */
    protected int createPrnDataFromPDF(PrintData controller, String inputPdfFilePath, String outputImgFilePath, int exposure, int pageNo) {
        int result = 1;

        if (isCustomModel()) {
            /// Set the value of the custom
            if (!setCustomPaperInfo()) {
                return 6;
            }
        }

        try {
            int ret = -1;

            // 印刷可能か判断
            ret = AndrJFPDFEMB.CanPrint(inputPdfFilePath);
            if (ret == 0)
            {
                return 5;
            }

            // PDFの全ページ数を取得
            ret = AndrJFPDFEMB.GetPageCount(inputPdfFilePath);
            if (ret == 0)
            {//ページ情報なし
                return 5;
            }

            // Target intended to print the image width
            Paper paper = new Paper();
            int imageReqWidth = paper.getWidth(Parameter.mPaperSize);
            int imageReqHeigth = paper.getHeight(Parameter.mPaperSize);

            if (0 == imageReqHeigth)
            {
                PDFSize pdfSize = this.new PDFSize();
                pdfSize = getPDFSize(inputPdfFilePath, pageNo -1);
                if (0 == pdfSize.height || 0 == pdfSize.width)
                {
                    return 1;
                }


                imageReqHeigth = (int)(imageReqWidth * ((double)pdfSize.height/pdfSize.width));

            }

            ret = AndrJFPDFEMB.makeImage(inputPdfFilePath, pageNo -1, imageReqWidth, imageReqHeigth, outputImgFilePath);

            if (ret == 0)
            {
                boolean isLandscape = Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE;

                byte[] data = createOneBitBitmap(imageReqWidth, imageReqHeigth, exposure, isLandscape, 1, imageReqWidth, imageReqHeigth);
                if (null == data) {
                    return 4;
                }

                // get exchanged data when landscape
                if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
                    int tmp = imageReqHeigth;
                    imageReqHeigth = imageReqWidth;
                    imageReqWidth = tmp;
                }

                controller.buffer = createRasterData(data, imageReqWidth, imageReqHeigth);

                // An error if the data is null
                if (controller.buffer == null) {
                    result = 2;
                } else if (controller.buffer.length >= writeSize) {
                    // Below the printing data size stays an error
                    result = 0;
                }
            }

        } catch (OutOfMemoryError err) {
            result = 1;
        }
        return result;
    }

    /**
     *
     * @param bitmap            image to be written; recycled afterwards
     * @param controller        instance of setting information
     * @return                  whether the RGB data was written
     */
    protected boolean createRGBFile(Bitmap bitmap, PrintData controller){
        boolean ret;

        ret = PrintData.byteFileWriteRGB(bitmap, bitmap.getWidth(), bitmap.getHeight());

        bitmap.recycle();
        System.gc();

        return ret;
    }

    /**提供したPDFの縦横サイズを提供します。
     *
     * @param pdfFilePath             読み込むPDFのフルパス
     * @param pageNo                  取得するPDFのページ No
     * @return PDFSize          サイズを取得できなかった場合は幅・高さが0
     */
    protected PDFSize getPDFSize(String pdfFilePath, int pageNo){

        int ret = -1;
        PDFSize pdfSize = this.new PDFSize();

        if (pdfFilePath.length() == 0)
        {
            return pdfSize;
        }

        if (pageNo < 0)
        {
            return pdfSize;
        }

        if (AndrJFPDFEMB.InitJFPDFEMBLib(0x1000000) != 0)
        {
            return pdfSize;
        }

        if (AndrJFPDFEMB.StartLoadDocument(pdfFilePath,null) != 0)
        {
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return pdfSize;
        }

        ret = AndrJFPDFEMB.LoadPage(pageNo);
        if (ret != 0)
        {
            AndrJFPDFEMB.CloseDocument();
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return pdfSize;
        }


        pdfSize.width = AndrJFPDFEMB.GetPageSizeW();
        pdfSize.height = AndrJFPDFEMB.GetPageSizeH();



        AndrJFPDFEMB.ClosePage();
        AndrJFPDFEMB.CloseDocument();
        AndrJFPDFEMB.DestoryJFPDFEMBLib();

        return pdfSize;
    }

        public class PDFSize
    {
        public int width = 0;
        public int height = 0;
        }

    /**
     * Builds the data for Parameter.mNumberOfCopies copies of the page
     * @param positionCtrlCommand   command bytes at the head of protocolData
     * @param protocolData          command + raster data
     * @return                      data of all copies
     */
    protected byte[] makeCopyData (byte[] positionCtrlCommand, byte[] protocolData) {

        int copyNum = Parameter.mNumberOfCopies;

        int endOfData = protocolData.length - 1;

        for(; endOfData >= 0; endOfData--) {
            if(protocolData[endOfData] == 0x1A) {
                break;
            }
        }
        if (endOfData < 0) {
            endOfData = 0;
        }
        endOfData += 1;

        byte[] bufRaster = new byte[endOfData - positionCtrlCommand.length];
        System.arraycopy(protocolData, positionCtrlCommand.length, bufRaster, 0, bufRaster.length);

        byte[] buf = new byte[positionCtrlCommand.length + bufRaster.length * copyNum];
        System.arraycopy(positionCtrlCommand, 0, buf, 0, positionCtrlCommand.length);

        //定位
        bufRaster[bufRaster.length - 1] = 0x0C;
        pageSizeByte = new int[copyNum];

        for(int i = 0 ; i <  copyNum; i++) {

            System.arraycopy(bufRaster, 0, buf, positionCtrlCommand.length + bufRaster.length * i, bufRaster.length);
            if(i==0) {
                pageSizeByte[i] = bufRaster.length + positionCtrlCommand.length;

            } else {
                pageSizeByte[i] = bufRaster.length;
            }
        }

        buf[buf.length - 1] = 0x1A;

        return buf;

    }

    /**
     * Builds the data for Parameter.mNumberOfCopies copies of the page, with cutCommand between the copies
     * @param positionCtrlCommand   command bytes at the head of protocolData
     * @param protocolData          command + raster data
     * @param cutCommand            command bytes put before each further copy
     * @return                      data of all copies, or null if the number of copies is not positive
     */
    protected byte[] makeCopyData (byte[] positionCtrlCommand, byte[] protocolData, byte[] cutCommand) {

        int copyNum = Parameter.mNumberOfCopies;

        if (copyNum <= 0) {
            return null;
        }

        int endOfData = protocolData.length - 1;

        for(; endOfData >= 0; endOfData--) {
            if(protocolData[endOfData] == 0x1A) {
                break;
            }
        }
        if (endOfData < 0) {
            endOfData = 0;
        }

        byte[] bufRaster = new byte[endOfData + 1 - positionCtrlCommand.length];
        System.arraycopy(protocolData, positionCtrlCommand.length, bufRaster, 0, bufRaster.length);

        byte[] buf = new byte[positionCtrlCommand.length + bufRaster.length * copyNum + cutCommand.length * (copyNum - 1)];
        System.arraycopy(positionCtrlCommand, 0, buf, 0, positionCtrlCommand.length);

        //定位
        bufRaster[bufRaster.length - 1] = 0x0C;
        System.arraycopy(bufRaster, 0, buf, positionCtrlCommand.length, bufRaster.length);

        //切割和复制
        for(int i = 1 ; i <  copyNum; i++) {

            System.arraycopy(cutCommand, 0, buf, (positionCtrlCommand.length + bufRaster.length * i) + (cutCommand.length * (i - 1)), cutCommand.length);
            System.arraycopy(bufRaster, 0, buf, positionCtrlCommand.length + bufRaster.length * i + cutCommand.length * i, bufRaster.length);
        }

        pageSizeByte = new int[copyNum];

        for(int i = 0 ; i <  copyNum; i++) {

            if(i==0) {
                pageSizeByte[i] = bufRaster.length + positionCtrlCommand.length;

            } else {
                pageSizeByte[i] = bufRaster.length + cutCommand.length;
            }

        }

        buf[buf.length - 1] = 0x1A;

        return buf;
    }

    /**
     * Create a printer file used for debugging
     *
     * @param data  Creating Printer data file
     * @return      Whether successful
     */
    protected boolean createPrnFile(byte[] data) {

        byte[] b = new byte[512];
        int data_cnt = 0;
        File f;
        BufferedOutputStream os;
        int data_size = data.length;

        try {

            f = new File(Environment.getExternalStorageDirectory().getPath() + "/prnDataForDebug.prn");
            os = new BufferedOutputStream(new FileOutputStream(f));

            while (data_cnt < data_size) {
                int i = 0;
                /// A loop to write a maximum of 512 bytes
                for (i = 0; (data_cnt + i < data_size) && (512 > i); i++) {
                    b[i] = data[data_cnt + i];
                }

                /// Write
                os.write(b, 0, i);
                data_cnt = data_cnt + i;
            }
            os.close();
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in write method.");
            System.gc();
            return false;
        }

        System.gc();
        return true;
    }

    protected static boolean writeLogFile(String str) {
        try {
            File f = new File(
                    Environment.getExternalStorageDirectory().toString()
                            + "/AndroidSdk.log");
            FileWriter fw = new FileWriter(f, true);
            fw.write(str + "\r\n");
            fw.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Converts one-bit bitmap data to raster data
     * @param src           one-bit bitmap data
     * @param srcWidth      width of the printing area (in pixels)
     * @param srcHeight     height of the printing area (in pixels)
     * @param pinNum        pin number of the heads
     * @param rasterLen     length of the tape (in pixels)
     * @param topMargin     the amount of the margin at the top of the image (in pixels)
     * @param leftMargin    left the amount of the print image (in pixels)
     * @param cmd       Command, etc. raster
     * @param cmdLen    Instruction, etc. raster of length
     * @param pageSize      page size
     * @return      Command + raster data
     */
    protected static native byte[] oneBitBitmapToRaster(byte[] src, int srcWidth, int srcHeight, int pinNum, int rasterLen, int topMargin, int leftMargin, byte[] cmd, int cmdLen, int pageSize);

    /**
     *
     * @param srcWidth      width of the printing area (in pixels)
     * @param srcHeight     height of the printing area (in pixels)
     * @param pinNum        pin number of the heads
     * @param rasterLen     length of the tape (in pixels)
     * @param topMargin     the amount of the margin at the top of the image (in pixels)
     * @param pageSize      page size
     * @return              Command + raster data
     **/
    protected static native byte[] oneBitBitmapToRasterPj(byte[] src, int srcWidth, int srcHeight, int pinNum, int rasterLen, int topMargin, int leftMargin, boolean mirror, boolean doChainCut, byte[] cmd, int cmdLen, int copyNum, int pageSize);


}
