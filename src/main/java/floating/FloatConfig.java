/*
 * Static settings for the floating ball. Every field is volatile, so a value written on one thread
 * is seen on others without locking.
 */
package floating;

/**
 * 悬浮球配置，由 ConfigLoader.applyConfigData 从服务端配置写入，FloatBall 读取。
 */
public class FloatConfig {
    /** 睡眠模式：悬浮球停靠后无操作一段时间，半隐藏到屏幕边缘并变淡 */
    public static volatile boolean isSleep;
    /** 停靠时离屏幕边缘的距离（dp） */
    public static volatile int floatOffset;
    /** 图标大小，默认大小的百分比 */
    public static volatile int iconScale = 100;
    /** 三个图标地址都有时才用图标，否则用默认图 */
    public static volatile boolean iconsEnabled;
    /** 图标地址：停靠左边、拖动中、停靠右边 */
    public static volatile String iconLeft = "";
    public static volatile String iconMiddle = "";
    public static volatile String iconRight = "";
}
