package com.megvii.livenesslib.util;

import com.cyvalor.scroedupro.util.Constant;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class CodeHelp {

	/**
	 * Returns the saved path of the "image_env" image, or null when images has no such key.
	 */
	public static String getFilePath(FaceIDDataStruct detectionData) {
		HashMap map =(HashMap) detectionData.images;
		for (String key:detectionData.images.keySet()) {
			byte[] bestImageData= detectionData.images.get(key);
			if(key.equals("image_env")){
				return saveJPGFile(bestImageData, "image_env");
			}
		}
		return null;
	}
	public static String getImageBest(FaceIDDataStruct detectionData) {
		HashMap map =(HashMap) detectionData.images;

		for (String key:detectionData.images.keySet()) {
			byte[] bestImageData= detectionData.images.get(key);
			if(key.equals("image_best")){
				return saveJPGFile(bestImageData, "image_best");
			}
		}
		return null;
	}

	/**
	 * Writes to <the app's private files folder>/<fileName>.jpg, out of other apps' reach, and
	 * overwrites any earlier file of that name. It returns null for a null buffer, "" if the path
	 * could not be built or the file not written, and otherwise the path.
	 */
	public static String saveJPGFile(byte[] jpgBuffer, String fileName) {
		if (jpgBuffer == null) {
			return null;
		}

		FileOutputStream fos = null;
		String path =  "";
		
		try {
			path =Constant.sContext.getFilesDir().getAbsolutePath()+"/" + fileName + ".jpg";
			File fImage = new File(path);
			
			if (fImage.exists() == false) {
				fImage.createNewFile();
			}

			fos = new FileOutputStream(fImage);
			fos.write(jpgBuffer, 0, jpgBuffer.length);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			path = "";
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return path;
	}
}
