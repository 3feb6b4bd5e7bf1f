package info.privonor.ioc;

import java.io.InputStream;

/**
 * 二进制相关服务接口。<br/>
 * 包括获取MD5，读入二进制，以及判定二进制是否是某种格式。
 */
public interface BinaryService {
	/**
	 * 根据输入内容计算其MD5(已大写)
	 * 
	 * @param text target
	 * @return String
	 */
	String toMd5HexString(String text);

	/**
	 * 根据输入内容计算其MD5(已大写)
	 * 
	 * @param binary target
	 * @return String
	 */
	String toMd5HexString(byte[] binary);

	/**
	 * 根据输入流读出二进制byte数组
	 * 
	 * @param ins InputStream
	 * @return byte[]
	 */
	byte[] readBinary(InputStream ins);

	/**
	 * 判定是否是一张JPEG
	 * 
	 * @param ins InputStream
	 * @return boolean
	 */
	boolean isJPEG(InputStream ins);

	/**
	 * 判定是否是一张PNG
	 * 
	 * @param ins InputStream
	 * @return boolean
	 */
	boolean isPNG(InputStream ins);

	/**
	 * 判定是否是一张GIF
	 * 
	 * @param ins InputStream
	 * @return boolean
	 */
	boolean isGIF(InputStream ins);
}
