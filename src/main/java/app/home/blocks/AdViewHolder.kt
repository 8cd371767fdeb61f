package app.home.blocks

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ads.AdType
import app.ads2.AdLoader
import app.binding.HomeAdItemBinding
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import home.HomeAdapter
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class AdViewHolder(private val context: Context, val adapter: HomeAdapter, val binding: HomeAdItemBinding, private val onAdClicked: (HomeBlockEntity.Ad) -> Unit) : HomeAdapter.BaseHolder(binding.root) {

  override fun bind(item: HomeAdapter.HomeItem?) {
    val adBlockItem = item as? HomeAdapter.HomeItem.BlockItem.AdBlockItem ?: return
    val adBlock = adBlockItem.block ?: return

    // A view already loaded for this position is reused, so the banner is not requested again when
    // the holder is rebound.
    adapter.getAdView(adapterPosition)?.let {
      // bannered view exists, set it as a child of adContainer
      binding.adContainer.removeAllViews()
      binding.adContainer.addView(it)

    } ?: run {
      // first time we load this ad initialise the loading process :
      val position = adapterPosition
      (context as? AppCompatActivity)?.lifecycleScope?.launch {
        // An unknown adUnit key loads nothing.
        AdType.fromKey(adBlock.adUnit)?.let { adType ->
          AdLoader.loadBanner(binding.adContainer, adType)
                  .catch { Log.e("[ADS] ERROR LOADING AD") }
                  .collect { adView ->
                    Log.e("[ADS] VIEW IS OK")
                    // The position is read at bind time, not when the view arrives.
                    adapter.putAdView(position, adView)
                  }
        }
      }
    }
  }
}
