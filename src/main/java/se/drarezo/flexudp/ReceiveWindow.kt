package se.drarezo.flexudp

import android.util.Log
import se.drarezo.flexudp.base.Packet
import se.drarezo.utils.CircularMath

class ReceiveWindow(private val size: Int) {
    private val circularMath = CircularMath(1, 65535)

    private val TAG = "FlexReceiveWindow"

    private var expectedSequence: Int = 0
    /**
     * Initial capacity only; nothing caps the buffer at size. The list also serves as the lock for
     * expectedSequence.
     */
    private val buffer = ArrayList<Packet>(size)

    fun setExpectedSequence(seq: Int) {
        synchronized(buffer) {
            expectedSequence = seq
        }
    }

    fun clearBuffer() {
        synchronized(buffer) {
            buffer.clear()
        }
    }

    /**
     * Receive packet and return sequence of packets that are ready for delivery. For a single packet that has been
     * received, there might be multiple packets returned if we have buffered out-of-order packets.
     *
     * @param p packet that was just received from server
     * @return sequence of packets that are ready for delivery
     */
    fun receive(p: Packet): Sequence<Packet> {
        synchronized(buffer) {
            // Sync packets, packets with send 0 and packets already received (behind
            // expectedSequence, for the deserializer to ACK again) are delivered at once.
            if(p.isSyncPacket || p.send == 0 || circularMath.distance(expectedSequence, p.send) < 0) {
                return sequence {
                    yield(p)
                }
            }

            val distance = circularMath.distance(expectedSequence, p.send)
            when {
                distance == 0 -> {
                    // Lazy: packets leave the buffer only as the caller iterates. Example:
                    // expected 5, buffer [6, 7, 9] yields 5, 6, 7 and keeps 9.
                    return sequence {
                        Log.v(TAG, "Returning packet ${p.send}")
                        yield(p) // Return this packet
                        // Maybe return other buffered packets
                        var next = p.send
                        while (buffer.isNotEmpty()) {
                            next = circularMath.increment(next)
                            if (buffer.first().send == next) {
                                Log.v(TAG, "Returning buffered packet $next")
                                yield(buffer.first())
                                buffer.removeAt(0)
                            } else {
                                break
                            }
                        }
                    }
                }

                // Zero was handled above, so this covers 1 through size ahead of expectedSequence.
                distance in 0..size -> {
                    // Distance positive and within receive window size, buffer it
                    Log.v(TAG, "Buffering packet ${p.send}")
                    // Keeps the buffer ascending by circular send order, which the drain loop
                    // relies on; a send that is already buffered is not added again.
                    if (buffer.any { it.send == p.send }) {
                        return emptySequence()
                    }
                    val index = buffer.indexOfFirst { circularMath.distance(p.send, it.send) > 0 }
                    if(index == -1) {
                        buffer.add(p)
                    } else {
                        buffer.add(index, p)
                    }
                    return emptySequence()
                }

                else -> {
                    // Outside the receive window - ignore incoming packet
                    Log.v(TAG, "Ignoring packet ${p.send}")
                    return emptySequence()
                }
            }
        }
    }
}
