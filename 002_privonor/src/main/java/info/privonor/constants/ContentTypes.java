/*
 * MIME type strings for the legacy binary Word, Excel and PowerPoint formats.
 */
package info.privonor.constants;

/**
 * 常用内容类型常量定义
 *
 */
public interface ContentTypes {
    
    String MS_WORD = "application/msword";
    String MS_EXCEL = "application/vnd.ms-excel";
    String MS_PPT = "application/vnd.ms-powerpoint";
}
