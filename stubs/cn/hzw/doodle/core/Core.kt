// Stand-in for the core interfaces of the Doodle drawing library (cn.hzw.doodle.core), not served by the registry.
package cn.hzw.doodle.core

import cn.hzw.doodle.DoodleColor

/** A drawing surface (DoodleView). */
interface IDoodle

/** One drawn item (a stroke). */
interface IDoodleItem {
    /**
     * The library's item interface has many more members.
     */
    fun setColor(color: DoodleColor)

    /** setDoodle: binds the item to the surface that draws it next (re-binding allowed). */
    fun a(doodle: IDoodle?)
}
