/*
 * Builds the raster print job for TD-series printers and loads their custom paper data.
 * createRasterData places a one-bit bitmap on the page using margins from mPrintData. It prepends
 * a model-specific header from initTd4Command or initRjCommand and passes both to
 * oneBitBitmapToRaster. Both headers copy mCustomInfo from index 20 onward. getCustomPaperInfo
 * replaces mCustomInfo with the file contents when the file passes its length check.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

class PrinterTD extends PrinterModel {
	/**
	 * Head widths for the three model groups; getHeadPin picks one, and it is passed to
	 * oneBitBitmapToRaster as the raster width.
	 */
	final int TDHEADERWIDTH_300 = 672;
	final int TDHEADERWIDTH_200 = 448;
	final int TDHEADERWIDTH_400 = 1296;
	/**
	 * setCustomPaperInfo reads up to index 36, so 37 bytes is the shortest file that keeps its
	 * reads in range.
	 */
	private static final int CUSTOM_INFO_MIN_LENGTH = 37;
	
	/**
	 * TD_2020 and TD_2120N get 448, TD_4100N and TD_4000 get 1296, and TD_2130N and any other
	 * model get 672.
	 */
	private int getHeadPin(){
		int head;
		switch(Parameter.mPrinter){
		case TD_2020:
		case TD_2120N:
			head = TDHEADERWIDTH_200;
			break;
		case TD_4100N:
		case TD_4000:
			head = TDHEADERWIDTH_400;
			break;
		case TD_2130N:
		default:
			head = TDHEADERWIDTH_300;			
		}
		return head;
	}

    /**
     * Returns the whole byte stream for one page. Returns null when marginCheck fails or, on the
     * TD_4100N/TD_4000 path, when pageSizeByte is null.
     */
    @Override
    protected byte[] createRasterData(byte[] bitmap, int bitmapCols, int bitmapRows) {

    	Paper paper = new Paper();
    	int paperWidth = paper.getWidth(Parameter.mPaperSize);
    	int paperHeight = paper.getHeight(Parameter.mPaperSize);
	    
    	int starty = 0;
		int startx = mPrintData.getLeftMargin( paperWidth, bitmapCols);
		// A height of 0 means the paper has no fixed length. The image is placed against its own
		// row count, and the height becomes top margin plus rows, e.g. starty 10 and 200 rows give
		// 210.
		if ( paperHeight == 0) {
			starty = mPrintData.getTopMargin( bitmapRows, bitmapRows);
			paperHeight = starty + bitmapRows;
		} else {
			starty = mPrintData.getTopMargin( paperHeight, bitmapRows);
		}

		boolean checkCode = mPrintData.marginCheck(bitmapCols, bitmapRows, startx, starty, paperWidth, paperHeight);
		if(!checkCode) {
			return null;
		}
		
    	int headpin = getHeadPin();

        int startCode;
        int mLeft;
		// On this path the left offset adds a little-endian 16-bit value from custom bytes 31 and
		// 32, e.g. 0x10 and 0x00 add 16 to startx.
		if((Parameter.mPrinter == PrinterInfo.Model.TD_4100N) || (Parameter.mPrinter == PrinterInfo.Model.TD_4000)) {
			startCode = 1;
    		byte[] command = initTd4Command(starty + bitmapRows);
    		mLeft = startx + (((mCustomInfo[32]&0xff)<<8)|(mCustomInfo[31]&0xff));
    		byte[] tmpBuf = oneBitBitmapToRaster(bitmap, bitmapCols, bitmapRows, headpin, paperHeight, starty, mLeft, command, command.length , startCode);
    		byte[] tmpCommand = makeCopyData(command, tmpBuf);
    		// 350 zero bytes go in front of the header and raster. pageSizeByte[0] is raised by
    		// the same 350, and setWriteSize gets the combined length, so both match the returned
    		// buffer.
    		byte[] tmpFillBuffer = new byte[350];
    		Arrays.fill(tmpFillBuffer, (byte)0x00);
    		if(pageSizeByte == null) return null;
    		pageSizeByte[0] += tmpFillBuffer.length;
    		byte[] createRasterBuffer = new byte[tmpCommand.length + tmpFillBuffer.length];
    		System.arraycopy(tmpFillBuffer, 0, createRasterBuffer, 0, tmpFillBuffer.length);
    		System.arraycopy(tmpCommand, 0, createRasterBuffer, tmpFillBuffer.length, tmpCommand.length);
    		setWriteSize(createRasterBuffer.length);
    		return createRasterBuffer;
		} else {
			startCode = 1;
    		byte[] command = initRjCommand(starty + bitmapRows);
    		// Centres the paper under the head, e.g. head 672 and paper width 600 add 36 to
    		// startx.
    		mLeft = startx + (headpin - paperWidth) / 2;
    		return oneBitBitmapToRaster(bitmap, bitmapCols, bitmapRows, headpin, paperHeight, starty, mLeft, command, command.length , startCode);
		}
    }
    
    /**
     * Layout is controlCode, then mCustomInfo from index 20 to its end, then beginCode.
     * mCustomInfo needs at least 20 bytes, or the size of the new array is negative.
     */
    byte[] initRjCommand(int row){
    	byte[] controlCode = {0x1b, 0x40, 0x1b, 0x69, 0x61, 0x01};
    	byte[] beginCode = {0x1b, 0x69, 0x7a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1b, 0x69, 0x4d, 0x00,
    						     0x1b, 0x69, 0x4b, 0x08, 0x4d, 0x02, 0x1b, 0x69, 0x58, 0x65, 0x32, 0x01, 0x00, 0x00};
    	// The row count is stored little-endian in bytes 7 to 10, e.g. 1000 rows give E8 03 00 00.
    	beginCode[7] = (byte)( row % 256 );
    	beginCode[8] = (byte)( row / 256 % 256 );
    	beginCode[9] = (byte)( row / 65536 % 256 );
    	beginCode[10] = (byte)( row / 16777216 % 256 );
    	// Byte 16 gets 0x08 for 180-degree rotation and adds 0x10 for peel mode, so both together
    	// give 0x18.
    	int mAdvance = 0;
    	if(Parameter.mRotate180)
    		mAdvance = (byte) 0x08;
    	if(Parameter.mPeelMode)
    		mAdvance += (byte) 0x10;
    	beginCode[16] = (byte)mAdvance;
    	beginCode[30] = getRjDensity();
    	byte[] returnCommand = new byte[controlCode.length + mCustomInfo.length - 20 + beginCode.length];
    	System.arraycopy(controlCode, 0, returnCommand, 0, controlCode.length);
    	System.arraycopy(mCustomInfo, 20, returnCommand, controlCode.length, mCustomInfo.length - 20);
    	System.arraycopy(beginCode, 0, returnCommand, controlCode.length + mCustomInfo.length - 20, beginCode.length);
    	return returnCommand;
    }
    /**
     * Same layout as initRjCommand, but with a 13-byte beginCode and a cut block after it. The
     * auto-cut block is four bytes longer, and both blocks carry 0x08 at their flag position when
     * end cut is set.
     */
    byte[] initTd4Command(int row){
    	byte[] controlCode = {0x1b, 0x40, 0x1b, 0x69, 0x61, 0x01};
    	byte[] beginCode = {0x1b, 0x69, 0x7a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    	beginCode[7] = (byte)( row % 256 );
    	beginCode[8] = (byte)( row / 256 % 256 );
    	beginCode[9] = (byte)( row / 65536 % 256 );
    	beginCode[10] = (byte)( row / 16777216 % 256 );
    	int mAdvance = 0;
    	if(Parameter.mIsEndCut)
    		mAdvance = (byte) 0x08;
    	byte[] cutCommand;
    	if(Parameter.mIsAutoCut) {
        	byte[] tmpcutCommand = {0x1b, 0x69, 0x4d, 0x40, 0x1b, 0x69, 0x41, 0x01, 0x1b, 0x69, 0x4b, (byte)mAdvance, 0x4d, 0x02};
        	cutCommand = tmpcutCommand;
    	}else {
        	byte[] tmpcutCommand = {0x1b, 0x69, 0x4d, 0x00, 0x1b, 0x69, 0x4b, (byte)mAdvance, 0x4d, 0x02};
        	cutCommand = tmpcutCommand;
    	}
    	byte[] returnCommand = new byte[controlCode.length + mCustomInfo.length - 20 + beginCode.length + cutCommand.length];
    	System.arraycopy(controlCode, 0, returnCommand, 0, controlCode.length);
    	System.arraycopy(mCustomInfo, 20, returnCommand, controlCode.length, mCustomInfo.length - 20);
    	System.arraycopy(beginCode, 0, returnCommand, controlCode.length + mCustomInfo.length - 20, beginCode.length);
    	System.arraycopy(cutCommand, 0, returnCommand, controlCode.length + mCustomInfo.length - 20 + beginCode.length, cutCommand.length);
    	return returnCommand;
    }
    /**
     * Levels -5 to 5 map to 0x80 plus the level, e.g. -2 gives 0x7e and 3 gives 0x83. 0 and any
     * value outside the range give 0x80.
     */
    private byte getRjDensity(){
    	byte density;
		switch(Parameter.mRjDensity){
		case -5:
			density = 0x7b;
			break;
		case -4:
			density = 0x7c;
			break;
		case -3:
			density = 0x7d;
			break;
		case -2:
			density = 0x7e;
			break;
		case -1:
			density = 0x7f;
			break;
		case 1:
			density = (byte)0x81;
			break;
		case 2:
			density = (byte)0x82;
			break;
		case 3:
			density = (byte)0x83;
			break;
		case 4:
			density = (byte)0x84;
			break;
		case 5:
			density = (byte)0x85;
			break;
		default:
			density = (byte)0x80;
		}
		return density;
    }

	/**
	 * Returns true only when the file was read with at least CUSTOM_INFO_MIN_LENGTH bytes and
	 * bytes 9 and 10 hold a code listed for the selected model. A missing file returns false at
	 * once. A read exception is swallowed; mCustomInfo then keeps its earlier contents, and the
	 * model check inspects those.
	 */
	@Override
	protected boolean getCustomPaperInfo() {
		boolean result = false;
		try{
			String mDirpath = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
			String mFilepath = mDirpath + "/CustomizePaper_TD.bin";
			{
				File file = new File(mFilepath);
				if ( !file.exists()  ){
					return false;
				}
			}
			FileInputStream readBytes = new FileInputStream(mFilepath);
            // The size is taken from available(), and exactly that many bytes are read one at a
            // time.
            int len = readBytes.available();             
            byte[] customInfo = new byte[len];
            int i = 0;
            while(i < len) {
            	customInfo[i++] = ((byte)readBytes.read());
            }
            readBytes.close ();
            if (len >= CUSTOM_INFO_MIN_LENGTH) {
            	mCustomInfo = customInfo;
            	result = true;
            }
		}
		catch(Exception e){
			//デフォルトの値を使うのでなにもしない
		}
		boolean modelMatch = false;
		// TD_4100N and TD_4000 accept two codes; any model not listed never matches.
		switch(Parameter.mPrinter){
		case TD_2020:
			if(mCustomInfo[9]=='5' && mCustomInfo[10]=='3'){
				modelMatch = true;
			}
			break;
		case TD_4100N:
		case TD_4000:
			if((mCustomInfo[9]=='5' && mCustomInfo[10]=='2') || 
			   (mCustomInfo[9]=='5' && mCustomInfo[10]=='1')){
				modelMatch = true;
			}
			break;
		case TD_2120N:
			if(mCustomInfo[9]=='5' && mCustomInfo[10]=='5'){
				modelMatch = true;
			}
			break;
		case TD_2130N:
			if(mCustomInfo[9]=='5' && mCustomInfo[10]=='6'){
				modelMatch = true;
			}
			break;
		default:
			break;
		}
		return result && modelMatch;
	}

	/**
	 * Width and height are little-endian words at bytes 33-34 and 35-36, e.g. 0x58 and 0x02 give a
	 * width of 600. A width of 0 returns false and sets neither value.
	 */
	@Override
	protected boolean setCustomPaperInfo() {
		if ( !getCustomPaperInfo() ) return false;
		
		int pagesize_w = ((mCustomInfo[34]&0xff)<<8)|(mCustomInfo[33]&0xff);
		int pagesize_h = ((mCustomInfo[36]&0xff)<<8)|(mCustomInfo[35]&0xff);
		if( pagesize_w > 0 ){
			Paper paper = new Paper();		
			paper.setWidth(pagesize_w);
			paper.setHeight(pagesize_h);
		}else{
			return false;
		}
		return true;
	}

    /**
     * Calls setPaperSize(CUSTOM) on a new Parameter only when the selected size is not CUSTOM.
     * Returns true in every case.
     */
    @Override
    protected boolean isCustomModel() {
		if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM) {
			Parameter parameter = new Parameter();
			parameter.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
		}
        return true;
    }
}
