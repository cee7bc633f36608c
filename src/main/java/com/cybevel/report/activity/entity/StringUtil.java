/*
 * Static string checks, token building and file-to-Base64 conversion; every method is
 * self-contained and shares no state.
 */
package com.cybevel.report.activity.entity;

import android.util.Log;

import com.cybevel.report.activity.entity.base64.BASE64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {
	
	public static String BaseUrl = "http://www.reportserver.example";

	/**
	 * Whitespace-only text counts as empty; for example, "  " returns true.
	 */
	public static boolean isEmptyString(String str){
		if(str == null || str.trim().equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Length is measured on the untrimmed string: " ab " with beyondWord 3 has length 4, so it
	 * returns false.
	 */
	public static boolean isWordsValidInBeyond(String str,int beyondWord){
		if(str == null || str.trim().equals("")|| str.length()>beyondWord){
			return false;
		}else{
			return true;
		}		
	}
	
	/**
	 * Each part is encoded separately with the platform charset and joined by ";". A null argument
	 * throws NullPointerException.
	 */
	public static String getBase64Token(String username,String passwd){
		String token = new BASE64Encoder().encode(username.getBytes());
		String psw = new BASE64Encoder().encode(passwd.getBytes());
		return token+";"+psw;
	}
	
	public static String getImageBase64Str(String imageLocation){
		
        InputStream in = null;        
        byte[] data = null;        
        
        try {            
            in = new FileInputStream(imageLocation);            
            // The buffer is sized from available() and filled by a single read.
            data = new byte[in.available()];            
            in.read(data);            
            in.close();            
        } catch (IOException e) {            
            e.printStackTrace();
            Log.i("reportdev","decode error");
            try {
                if (in != null) in.close();
            } catch (IOException e1) {
            }
            return null; // 文件读不出来：返回null，不编码
        }        
        BASE64Encoder encoder = new BASE64Encoder();        
        return encoder.encode(data);
	}
	
}
