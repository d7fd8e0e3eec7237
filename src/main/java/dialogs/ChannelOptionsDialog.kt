package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channels.Channel
import channels.ChannelManager
import com.draritra.R

/**
 * Options for one channel: add it to My channels, or remove it from them when it is one.
 */
class ChannelOptionsDialog : DialogFragment() {
    // Kept in the arguments, so a recreated dialog still has its channel.
    var channel: Channel?
        get() = arguments?.getSerializable("channel") as Channel?
        set(value) {
            arguments = Bundle().apply { putSerializable("channel", value) }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val store = ChannelManager.getInstance().channelStore
        val channel = channel
        val mine = channel != null && store.containsMyChannel(channel.name)
        val option = getString(if (mine) R.string.remove_from_my_channels else R.string.add_to_my_channels)
        return AlertDialog.Builder(requireContext())
            .setTitle(channel?.name)
            .setItems(arrayOf(option)) { _, _ ->
                if (channel != null) {
                    if (mine) store.removeChannel(channel) else store.addChannel(channel, false)
                }
            }
            .create()
    }
}
