package ui.behavior;

import androidx.annotation.IdRes;

/**
 * 标志位检查接口
 */
public interface FlagChecker {
    /**
     * 检查是否包含指定的标志位
     *
     * @param mask 标志位掩码
     * @param flag 需要检查的标志位
     * @return 是否包含该标志位
     */
    boolean hasFlags(@IdRes int mask, @IdRes int flag);
}
