package info.privonor.utils;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * 密码助手类.
 */
public class PasswordHelper {

	/**
	 * SHA1 digest.
	 * @param planText
	 * @return
	 */
    public static String digestSHA1(String planText) {
    	return digest(planText, "SHA1");
    }

	/**
	 * MD5 digest.
	 * @param planText
	 * @return
	 */
	public static String digestMD5(String planText) {
    	return digest(planText, "MD5");
    }

	/**
	 * 计算摘要, 并以Base 64编码返回.
	 * @param planText
	 * @param algorithm
	 * @return
	 */
	private static String digest(String planText, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(planText.getBytes());
            return Base64.getEncoder().encodeToString(md.digest());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

}
