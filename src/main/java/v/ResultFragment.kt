package v

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

abstract class ResultFragment : Fragment() {

    private val resultHandlers = mutableMapOf<String, (String, Int, Intent?) -> Unit>()
    private var pendingRequestCode: String? = null

    /**
     * Registered in a property initializer because AndroidX requires registration before the
     * fragment is created.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        resultHandlers.entries.forEach { (requestCode, resultListener) ->
            resultListener(requestCode, it.resultCode, it.data)
        }
    }

    /**
     * Start an activity for a result
     *
     * @param intent The intent to start
     * @param requestCode The request code to wait for (for this fragment)
     * @param resultCode Result code for which you want the result to be handled
     * @param resultHandler Block of code executed when the result is dispatched
     */
    protected fun startForResult(
        intent: Intent,
        requestCode: String,
        resultCode: Int = Activity.RESULT_OK,
        resultHandler: (Intent?) -> Unit
    ) {
        // A second call with the same requestCode replaces the earlier handler. Results whose code
        // differs from resultCode are dropped without calling resultHandler.
        resultHandlers[requestCode] = { _: String, receivedResultCode: Int, receivedIntent: Intent? ->
            if (requestCode == pendingRequestCode && resultCode == receivedResultCode) {
                resultHandler(receivedIntent)
            }
        }
        pendingRequestCode = requestCode
        launcher.launch(intent)
    }

}
