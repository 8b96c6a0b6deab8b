/*
 * STAND-IN for the native library "createdata" that com.obvovan.ptouch.sdk.PrintData and
 * PrinterModel load (System.loadLibrary("createdata")). The library itself is not in the project
 * and no registry serves it; this is a plain C stand-in with the four JNI functions the Java
 * classes declare, built for the JVM (libcreatedata.so) by the project's own build.
 *
 * Formats shared by the functions (and by the PDF renderer stand-in, AndrJFPDFEMB.makeImage):
 *  - pixel file (Printer.byteFilePath): int ARGB pixels row after row, 4 bytes each, low byte
 *    first, as Bitmap.getPixels gives them;
 *  - one-bit bitmap: rows of (width + 7) / 8 bytes, leftmost pixel in the high bit, 1 = black;
 *  - raster: the command bytes the caller passes, then one line after another of the same
 *    one-bit form, the image placed at the given margins. For the PJ models each line goes out
 *    with the raster commands of the PJ-600 command reference (below); for the others the lines
 *    go out as plain bit rows.
 * The raster functions also set PrinterModel.writeSize to the length they return (the size
 * Communication sends), since PrinterPocketJet, PrinterRJ and PrinterTD (non TD-4) rely on it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* PrintData: private static native boolean byteFileWrite(int[] buff, int size, String path, boolean isAdd) */
JNIEXPORT jboolean JNICALL Java_com_obvovan_ptouch_sdk_PrintData_byteFileWrite(JNIEnv *env, jclass cls,
		jintArray buff, jint size, jstring path, jboolean isAdd)
{
	const char *filePath = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(filePath, isAdd ? "ab" : "wb");
	(*env)->ReleaseStringUTFChars(env, path, filePath);
	if (file == NULL)
		return JNI_FALSE;

	jint *pixels = (*env)->GetIntArrayElements(env, buff, NULL);
	int ok = 1;
	for (jint i = 0; i < size && ok; i++) {
		unsigned int p = (unsigned int) pixels[i];
		unsigned char b[4] = { p & 0xFF, (p >> 8) & 0xFF, (p >> 16) & 0xFF, (p >> 24) & 0xFF };
		ok = fwrite(b, 1, 4, file) == 4;
	}
	(*env)->ReleaseIntArrayElements(env, buff, pixels, JNI_ABORT);
	if (fclose(file) != 0)
		ok = 0;
	return ok ? JNI_TRUE : JNI_FALSE;
}

/*
 * PrintData: public static native byte[] makeOneBitBitmap(String path, int width, int height,
 *     int leftMargin, int topMargin, boolean isHalf, double scale, int exchangeSize, int copyNum, int paperType)
 * The callers pass (PrinterModel.createOneBitBitmap, PrinterPocketJet.createOneBitBitmap):
 * (pixel file, its width, its height, halftone 0/1/2, 1 or 0, landscape, scale, width and height
 * after scaling, 1 or 0). Halftone as Communication.getDitheringModeInt: 0 threshold, 1 pattern
 * dither, 2 error diffusion. The two 1-or-0 arguments have no meaning the Java code shows, so
 * they are not used. Landscape turns the image a quarter right, so the result is dstHeight wide
 * and dstWidth high, which is how the callers read it. Null if the pixel file cannot be read.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrintData_makeOneBitBitmap(JNIEnv *env, jclass cls,
		jstring path, jint width, jint height, jint halftone, jint unused1, jboolean landscape, jdouble scale,
		jint dstWidth, jint dstHeight, jint unused2)
{
	if (width <= 0 || height <= 0 || dstWidth <= 0 || dstHeight <= 0)
		return NULL;

	const char *filePath = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(filePath, "rb");
	(*env)->ReleaseStringUTFChars(env, path, filePath);
	if (file == NULL)
		return NULL;
	size_t count = (size_t) width * height;
	unsigned char *argb = malloc(count * 4);
	if (argb == NULL || fread(argb, 4, count, file) != count) {
		free(argb);
		fclose(file);
		return NULL;
	}
	fclose(file);

	/* gray of each pixel after scaling (nearest pixel), drawn over white */
	size_t dstCount = (size_t) dstWidth * dstHeight;
	int *gray = malloc(dstCount * sizeof(int));
	unsigned char *black = calloc(dstCount, 1);
	if (gray == NULL || black == NULL) {
		free(argb);
		free(gray);
		free(black);
		return NULL;
	}
	for (int y = 0; y < dstHeight; y++) {
		int sy = (int) ((long long) y * height / dstHeight);
		for (int x = 0; x < dstWidth; x++) {
			int sx = (int) ((long long) x * width / dstWidth);
			unsigned char *p = argb + ((size_t) sy * width + sx) * 4;
			int b = p[0], g = p[1], r = p[2], a = p[3];
			int lum = (r * 299 + g * 587 + b * 114) / 1000;
			gray[(size_t) y * dstWidth + x] = 255 - a * (255 - lum) / 255;
		}
	}
	free(argb);

	static const int bayer[4][4] = { { 0, 8, 2, 10 }, { 12, 4, 14, 6 }, { 3, 11, 1, 9 }, { 15, 7, 13, 5 } };
	for (int y = 0; y < dstHeight; y++) {
		for (int x = 0; x < dstWidth; x++) {
			size_t i = (size_t) y * dstWidth + x;
			if (halftone == 1) {
				black[i] = gray[i] * 16 < (bayer[y & 3][x & 3] + 1) * 255 - 128 ? 1 : 0;
			} else if (halftone == 2) {
				int old = gray[i];
				int now = old < 128 ? 0 : 255;
				int err = old - now;
				black[i] = now == 0;
				if (x + 1 < dstWidth)
					gray[i + 1] += err * 7 / 16;
				if (y + 1 < dstHeight) {
					if (x > 0)
						gray[i + dstWidth - 1] += err * 3 / 16;
					gray[i + dstWidth] += err * 5 / 16;
					if (x + 1 < dstWidth)
						gray[i + dstWidth + 1] += err / 16;
				}
			} else {
				black[i] = gray[i] < 128;
			}
		}
	}
	free(gray);

	int outWidth = landscape ? dstHeight : dstWidth;
	int outHeight = landscape ? dstWidth : dstHeight;
	int rowBytes = (outWidth + 7) / 8;
	size_t outSize = (size_t) rowBytes * outHeight;
	unsigned char *out = calloc(outSize, 1);
	if (out == NULL) {
		free(black);
		return NULL;
	}
	for (int y = 0; y < outHeight; y++) {
		for (int x = 0; x < outWidth; x++) {
			/* a quarter turn right: column x of the result is row dstHeight - 1 - x of the image */
			size_t i = landscape ? (size_t) (dstHeight - 1 - x) * dstWidth + y : (size_t) y * dstWidth + x;
			if (black[i])
				out[(size_t) y * rowBytes + x / 8] |= 0x80 >> (x % 8);
		}
	}
	free(black);

	jbyteArray result = (*env)->NewByteArray(env, (jsize) outSize);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, (jsize) outSize, (const jbyte *) out);
	free(out);
	return result;
}

/* Multi-line feed (ESC ~ J n) of count lines, at most 255 a command; gives the end of what it wrote. */
static unsigned char *feedPj(unsigned char *p, int count)
{
	for (; count > 0; count -= 255) {
		unsigned char n = count > 255 ? 255 : count;
		*p++ = 0x1B; *p++ = 0x7E; *p++ = 0x4A; *p++ = n;
	}
	return p;
}

/*
 * The lines (lineBytes each) as the PJ-600 command reference sends them: a line with black dots
 * as "1 raster line data transfer" (ESC ~ * nL nH and the line), ended by a multi-line feed that
 * also skips the blank lines after it; the page ends with a form feed (FF, 0C). Gives the length.
 */
static size_t encodePj(const unsigned char *raster, int lineBytes, int lines, unsigned char *p)
{
	unsigned char *start = p;
	int feed = 0;
	for (int y = 0; y < lines; y++) {
		const unsigned char *line = raster + (size_t) y * lineBytes;
		int blank = 1;
		for (int x = 0; x < lineBytes && blank; x++)
			blank = line[x] == 0;
		if (blank) {
			feed++;
			continue;
		}
		p = feedPj(p, feed);
		*p++ = 0x1B; *p++ = 0x7E; *p++ = 0x2A; *p++ = lineBytes & 0xFF; *p++ = (lineBytes >> 8) & 0xFF;
		memcpy(p, line, lineBytes);
		p += lineBytes;
		feed = 1;
	}
	p = feedPj(p, feed);
	*p++ = 0x0C;
	return p - start;
}

/*
 * cmd, then lines lines of lineBytes bytes each with the one-bit image (srcWidth x srcHeight)
 * copied in at row top and bit column left (parts outside the lines are cut), as plain rows or
 * (pj) in the PJ raster commands, then the tail bytes. PrinterModel.writeSize is set to the
 * whole length.
 */
static jbyteArray makeRaster(JNIEnv *env, jclass modelClass, jbyteArray src, jint srcWidth, jint srcHeight,
		int lineBytes, int lines, int top, int left, jbyteArray cmd, jint cmdLen, const unsigned char *tail, int tailLen,
		int pj)
{
	if (lineBytes < 0)
		lineBytes = 0;
	if (lines < 0)
		lines = 0;
	size_t rasterSize = (size_t) lineBytes * lines;
	size_t total = cmdLen + rasterSize + tailLen;
	unsigned char *out = calloc(total > 0 ? total : 1, 1);
	if (out == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, cmd, 0, cmdLen, (jbyte *) out);

	jbyte *image = (*env)->GetByteArrayElements(env, src, NULL);
	int srcRowBytes = (srcWidth + 7) / 8;
	unsigned char *raster = out + cmdLen;
	for (int y = 0; y < srcHeight; y++) {
		int line = top + y;
		if (line < 0 || line >= lines)
			continue;
		for (int x = 0; x < srcWidth; x++) {
			int column = left + x;
			if (column < 0 || column >= lineBytes * 8)
				continue;
			if (((unsigned char) image[(size_t) y * srcRowBytes + x / 8]) & (0x80 >> (x % 8)))
				raster[(size_t) line * lineBytes + column / 8] |= 0x80 >> (column % 8);
		}
	}
	(*env)->ReleaseByteArrayElements(env, src, image, JNI_ABORT);
	if (pj) {
		/* at worst every line has dots: 5 + lineBytes + 4 bytes a line, and the form feed */
		unsigned char *coded = malloc(cmdLen + (size_t) lines * (lineBytes + 9) + 1);
		if (coded == NULL) {
			free(out);
			return NULL;
		}
		memcpy(coded, out, cmdLen);
		rasterSize = encodePj(raster, lineBytes, lines, coded + cmdLen);
		free(out);
		out = coded;
		total = cmdLen + rasterSize + tailLen;
	}
	if (tailLen > 0)
		memcpy(out + cmdLen + rasterSize, tail, tailLen);

	jbyteArray result = (*env)->NewByteArray(env, (jsize) total);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, (jsize) total, (const jbyte *) out);
		jfieldID writeSize = (*env)->GetStaticFieldID(env, modelClass, "writeSize", "I");
		if (writeSize != NULL)
			(*env)->SetStaticIntField(env, modelClass, writeSize, (jint) total);
	}
	free(out);
	return result;
}

/*
 * PrinterModel: protected static native byte[] oneBitBitmapToRaster(byte[] src, int srcWidth, int srcHeight,
 *     int pinNum, int rasterLen, int topMargin, int leftMargin, byte[] cmd, int cmdLen, int pageSize)
 * Lines as wide as the head (pinNum dots), rasterLen of them, ended by the print command 0x1A
 * that PrinterModel.makeCopyData looks for. pageSize (0 for PT, 1 for the others) is not used.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrinterModel_oneBitBitmapToRaster(JNIEnv *env, jclass cls,
		jbyteArray src, jint srcWidth, jint srcHeight, jint pinNum, jint rasterLen, jint topMargin, jint leftMargin,
		jbyteArray cmd, jint cmdLen, jint pageSize)
{
	static const unsigned char print[1] = { 0x1A };
	return makeRaster(env, cls, src, srcWidth, srcHeight, (pinNum + 7) / 8, rasterLen, topMargin, leftMargin,
			cmd, cmdLen, print, 1, 0);
}

/*
 * PrinterModel: protected static native byte[] oneBitBitmapToRasterPj(byte[] src, int srcWidth, int srcHeight,
 *     int pinNum, int rasterLen, int topMargin, int leftMargin, boolean mirror, boolean doChainCut,
 *     byte[] cmd, int cmdLen, int copyNum, int pageSize)
 * PrinterPocketJet passes (image, width, height, paper width, paper length, top margin, left
 * margin, PJ-600 model, mode 9, 37-byte job header, 37, line size in mode 9, print start in
 * mode 9). Lines are as wide as the paper, or in mode 9 lineMaxSizeM9 bytes with the image from
 * byte printStartPosM9 on; they run from the top of the page to the end of the image, in the PJ
 * raster commands, and the page ends with a form feed. The PJ-600 flag is already in the header
 * and is not used here.
 */
JNIEXPORT jbyteArray JNICALL Java_com_obvovan_ptouch_sdk_PrinterModel_oneBitBitmapToRasterPj(JNIEnv *env, jclass cls,
		jbyteArray src, jint srcWidth, jint srcHeight, jint paperWidth, jint paperLength, jint topMargin,
		jint leftMargin, jboolean pj600, jboolean mode9, jbyteArray cmd, jint cmdLen, jint lineMaxSizeM9,
		jint printStartPosM9)
{
	int lineBytes = mode9 ? lineMaxSizeM9 : (paperWidth + 7) / 8;
	int left = mode9 ? printStartPosM9 * 8 + leftMargin : leftMargin;
	return makeRaster(env, cls, src, srcWidth, srcHeight, lineBytes, topMargin + srcHeight, topMargin, left,
			cmd, cmdLen, NULL, 0, 1);
}
