// Stand-in for the Doodle library's IDoodleSelectableItem (obfuscated cn.hzw.doodle.n.f_2), not served by the registry.
package cn.hzw.doodle.n

import cn.hzw.doodle.core.IDoodleItem

/**
 * This stub lacks the library's selection methods.
 */
interface f_2 : IDoodleItem
