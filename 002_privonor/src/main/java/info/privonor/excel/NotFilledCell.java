package info.privonor.excel;

/**
 * 未填写项
 *
 */
public class NotFilledCell {}
