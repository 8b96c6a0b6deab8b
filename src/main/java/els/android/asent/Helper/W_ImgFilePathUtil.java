package els.android.asent.Helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Ścieżka pliku obrazu wybranego przez użytkownika (Uri z galerii lub menedżera plików).
 */
public class W_ImgFilePathUtil {

	/**
	 * Ścieżka pliku dla Uri file://, dokumentu pamięci zewnętrznej lub obrazu z MediaStore; null,
	 * gdy dostawca nie podaje ścieżki.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();

		if (DocumentsContract.isDocumentUri(context, uri)) {
			// identyfikator dokumentu ma postać "<rodzaj>:<reszta>", np. "primary:DCIM/a.jpg", "image:42"
			String[] id = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
				return "primary".equalsIgnoreCase(id[0]) ? Environment.getExternalStorageDirectory() + "/" + id[1] : "/storage/" + id[0] + "/" + id[1];
			if ("com.android.providers.media.documents".equals(uri.getAuthority()))
				return kolumnaData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[] { id[1] });
		}

		return kolumnaData(context, uri, null, null);
	}

	private static String kolumnaData(Context context, Uri uri, String selection, String[] selectionArgs) {
		String sciezka = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (c != null) {
			if (c.moveToFirst())
				sciezka = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			c.close();
		}
		return sciezka;
	}
}
