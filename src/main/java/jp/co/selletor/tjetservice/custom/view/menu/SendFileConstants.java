package jp.co.selletor.tjetservice.custom.view.menu;

/**
 * ファイル送信で使用する数値、文字を集約するクラス
 */
public final class SendFileConstants {

    /** 文字列：空文字 */
    public static final String STRING_EMPTY = "";

    /** 文字列：空白 */
    public static final String STRING_SPACE = " ";

    /** 文字列：タブ */
    public static final String STRING_TAB = "\t";

    /** 文字列：ディレクトリ区切り文字 */
    public static final String DIRECTORY_SEPARATOR = "/";

    /** 文字列：ファイル拡張子区切り文字 */
    public static final String FILE_EXTENSION = ".";

    /** 数値：1時間の分数 */
    public static final long VALUE_MINUTES_PER_HOUR = 60L;

    /** 数値：1分の秒数 */
    public static final long VALUE_SECONDS_PER_MINUTE = 60L;

    /** 数値：1秒のミリ秒 */
    public static final long VALUE_MILLISECONDS_PER_SECOND = 1000L;
}
