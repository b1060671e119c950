package se.drarezo.flexudp

import java.net.DatagramPacket

interface IFlexUdpSocketListener {
    /* Test if this listener recognizes/handles this packet, to allow for efficient distinction short
	 * of parsing the entire packet. */
    fun recognizesPacket(packet: DatagramPacket): Boolean
    fun handlePacket(packet: DatagramPacket)
}
