package se.drarezo.pager.host

import android.widget.ListView
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.Pager
import se.drarezo.pager.R
import se.drarezo.pager.ui.drawer.NavDrawerItem
import standin.PagerServer

/** A write-CONFIG (flags -1 leave the flags alone) with the given OPTION trees as the menu. */
fun PagerServer.sendConfig(flags: Int = -1, vararg options: Tag, extra: List<Tag> = emptyList()) =
    send(Tag(139.toByte(), (listOf(Tag(3, 60), Tag(10, 0), Tag(8, "127.0.0.1:$port"), Tag(7, flags)) + extra + options).toTypedArray()))

/** A menu OPTION with its text and action tags. */
fun option(text: String, vararg action: Tag) = Tag(132.toByte(), arrayOf(Tag(1, text), *action))

/** Waits for the drawer item with the title and clicks it. */
fun PagerHost.clickMenu(pager: Pager, title: String) {
    val nav = pager.findViewById<ListView>(R.id.drawer_list)
    val index = { (0 until nav.adapter.count).indexOfFirst { (nav.adapter.getItem(it) as NavDrawerItem).title == title } }
    check(pumpUntil { index() >= 0 }) { "no menu item $title" }
    nav.performItemClick(null, index(), 0)
}
