/*
 * Shows the user's balance and lets them buy top-ups through the app store the build runs on.
 * bindViews caches views, observeViewModel subscribes to the view model's state and events, and
 * setupClickListeners starts resolving the billing client before wiring store-specific buttons.
 * Google cards buy through startPurchaseFlow and billing, while Bazaar rows are built from a SKU
 * list by showPurchaseItems and buy through billingBazaar. Purchase tokens and info coming from
 * the view model go to the matching client to be consumed, and the Bazaar client reports its
 * result back to the view model.
 */
package me.lordedex.feature.chats.presentation.balance

import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import presentation.BaseFragment
import presentation.BalanceFlowCollector
import presentation.BalanceUiData
import extensions.setSafeOnClickListener
import utils.setVisible
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.app.AppStore
import me.lordedex.core.utils.data.models.ui.PurchaseSkuDetails
import resources.R
import appstore.AppStoreProvider
import utils.BottomSheetHelper
import bazaar.SkuItem

@AndroidEntryPoint
class BalanceFragment : BaseFragment() {

  private val viewModel by viewModels<BalanceViewModel>()

  private lateinit var ivBack: ImageView
  private lateinit var ivInfo: ImageView
  private lateinit var tvBalance: TextView
  private lateinit var lMainContainer: ViewGroup
  private lateinit var lGooglePurchaseContainer: ViewGroup
  private lateinit var cvPurchase5: CardView
  private lateinit var cvPurchase10: CardView
  private lateinit var cvPurchase20: CardView
  private lateinit var cvPurchase50: CardView

  /**
   * Only the field matching the client type found by observeBillingClient is assigned; the other
   * stays uninitialized, so each is read only on its own store's paths and after the client
   * arrives.
   */
  private lateinit var billing: InAppBilling
  private lateinit var billingBazaar: InAppBazaarBilling

  override fun getLayoutResId() = R.layout.fragment_balance

  // Hilt injects the fragment and its view model (@AndroidEntryPoint)

  override fun bindViews(view: View) {
    ivBack = view.findViewById(R.id.ivBack)
    ivInfo = view.findViewById(R.id.ivInfo)

    val balanceContainer = view.findViewById<LinearLayout>(R.id.lBalance)
    tvBalance = view.findViewById(R.id.tvBalance)
    lMainContainer = view.findViewById(R.id.lScrolled)
    lGooglePurchaseContainer = view.findViewById(R.id.lGooglePurchaseContainer)

    val cvPurchase1 = view.findViewById<CardView>(R.id.cvPurchase1)
    cvPurchase5 = view.findViewById(R.id.cvPurchase5)
    cvPurchase10 = view.findViewById(R.id.cvPurchase10)
    cvPurchase20 = view.findViewById(R.id.cvPurchase20)
    cvPurchase50 = view.findViewById(R.id.cvPurchase50)
  }

  override fun findContentView(view: View): View? {
    return view.findViewById(R.id.lContent)
  }

  override fun observeViewModel() {
    viewModel.apply {
      // Requests the balance before subscribing; the result arrives through uiState.
      getProfileBalance()

      uiState.observe(viewLifecycleOwner, ::onUiDataChanged)
      spannableEvents.observe(viewLifecycleOwner, ::onInfoEvent)
      navigationEvents.observe(
        viewLifecycleOwner,
        EventObserver { links ->
          try {
            // Tries the deep link first; if no activity can handle it, the catch opens the web
            // link instead.
            startActivity(
              Intent(
                Intent.ACTION_VIEW,
                links.getDeepLink()
              )
            )
          } catch (ex: ActivityNotFoundException) {
            startActivity(
              Intent(
                Intent.ACTION_VIEW,
                links.getWebLink()
              )
            )
            Logger.warn("-> Play Store not found, open web store")
          }
        }
      )
      // Google purchase tokens are consumed directly, and nothing is reported back here, unlike
      // the Bazaar path below.
      purchaseTokenEvents.observe(viewLifecycleOwner, EventObserver { billing.consumePurchase(it) })
      // Bazaar consumption reports its result through a callback, which is forwarded to
      // onConsumed.
      purchaseInfoEvents.observe(viewLifecycleOwner, EventObserver { info ->
        billingBazaar.consumePurchase(info) {
          viewModel.onConsumed(it)
        }
      })
    }
  }

  override fun setupClickListeners() {
    // Started before the listeners are wired so the client can be resolving before any card is
    // tapped; the click lambdas read billing only when they run.
    observeBillingClient()

    ivBack.setSafeOnClickListener { navigateBack() }
    ivInfo.setSafeOnClickListener { viewModel.showInfoText() }

    // On Bazaar the fixed Google cards are hidden and items are added later by showPurchaseItems;
    // on Google the four cards are wired; any other store leaves them without listeners.
    when (AppStoreProvider.current()) {
      AppStore.Bazaar -> lGooglePurchaseContainer.setVisible(false)
      AppStore.Google -> {
        // Each card maps a fixed PurchaseSkuDetails tier to the button id that startPurchaseFlow
        // looks up.
        cvPurchase5.setSafeOnClickListener { startPurchaseFlow(billing.getButtonId(PurchaseSkuDetails.FIVE)) }
        cvPurchase10.setSafeOnClickListener { startPurchaseFlow(billing.getButtonId(PurchaseSkuDetails.TEN)) }
        cvPurchase20.setSafeOnClickListener { startPurchaseFlow(billing.getButtonId(PurchaseSkuDetails.TWENTY)) }
        cvPurchase50.setSafeOnClickListener { startPurchaseFlow(billing.getButtonId(PurchaseSkuDetails.FIFTY)) }
      }
      else -> Unit
    }
  }

  private fun onUiDataChanged(uiData: BalanceUiData) {
    Logger.log("-> $uiData")
    renderBalance(uiData)
  }

  private fun onInfoEvent(event: Event<Spannable>) {
    // The sheet opens only when getContentOrNullIfUsed returns content; a null result skips it.
    event.getContentOrNullIfUsed()?.let {
      showInfoSheet(requireActivity(), it)
    }
  }

  /**
   * Errors go to the view model instead of being shown directly.
   */
  override fun showError(errorContent: String) {
    viewModel.postError(errorContent)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Every activity result is passed to the Bazaar client, whatever its request code; no
    // filtering happens here.
    billingBazaar.onActivityResult(requestCode, resultCode, data)
  }

  private fun showInfoSheet(fragmentActivity: FragmentActivity, spannable: Spannable) {
    Logger.log("-> args: fragmentActivity: $fragmentActivity, textInfo: $spannable")
    // Inflated without a parent, so the sheet supplies the container; LinkMovementMethod makes
    // clickable spans in the text respond to taps.
    val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_info, null)
    view.findViewById<TextView>(R.id.tvInfo)?.apply {
      movementMethod = LinkMovementMethod.getInstance()
      text = spannable
    }
    BottomSheetHelper.show(activity = fragmentActivity, dialogBinding = view, null)
  }

  private fun renderBalance(uiData: BalanceUiData) {
    Logger.log("-> args: uiData: $uiData")
    renderUiData(uiData)
    // A null balanceText falls back to a zero balance followed by the localized units string; "$0"
    // stays literal because a Kotlin template needs an identifier or brace after the dollar sign.
    tvBalance.text =
      uiData.balanceText ?: ("$0.00 / 0.00 " + resources.getString(R.string.balance_units))
  }

  private fun startPurchaseFlow(i: Int) {
    Logger.log("-> args: i: $i")
    // The sku lookup gates the purchase. A non-null result is tracked as an add start, then the
    // flow launches for the same id. A null result only logs and shows the "not available"
    // message.
    billing
      .getSkuDetails(i)
      ?.also {
        viewModel.trackAddStart(it)
        billing.launchPurchaseFlow(requireActivity(), i)
      }
      ?: run {
        Logger.log("-> sku is null here for id: $i")
        viewModel.showErrorMessage(getString(R.string.error_purchase_not_available))
      }
  }

  // The store-specific billing client is resolved asynchronously and stored by its type.
  private fun observeBillingClient() {
    BalanceFlowCollector(lifecycle, this, viewModel)
      .apply {
        // The coroutine runs in the fragment's lifecycleScope and ends with it; a null client
        // assigns nothing, and an unknown type only logs a warning.
        lifecycleScope.launchWhenCreated {
          awaitBillingClient()?.also { client ->
            when (client) {
              is InAppBazaarBilling -> billingBazaar = client
              is InAppBilling -> billing = client
              else -> Logger.warn("-> Billing client not init")
            }
          }
        }
      }
  }

  private fun renderBazaarItems(list: List<View>) {
    Logger.log("-> renderBazaarItem, viewList: $list")
    list.forEach { view ->
      val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )
      // setMargins takes pixels, so each row gets 32 px on both sides and 24 px below at any
      // screen density.
      layoutParams.setMargins(32, 0, 32, 24)

      view.layoutParams = layoutParams

      // Rows are appended in list order after the container's existing children.
      lMainContainer.addView(view)
    }

    // Clears loading after all rows are added, even when the list is empty.
    viewModel.setLoading(false)
  }

  fun showPurchaseItems(skuDetailsList: List<SkuItem>) {
    // mapNotNull drops SKUs without a usable title, so three items, one with an empty title, give
    // two rows.
    val viewList = skuDetailsList.mapNotNull { skuDetails ->
      createPurchaseItemView(skuDetails.title, skuDetails.sku)
    }
    renderBazaarItems(viewList)
  }

  private fun createPurchaseItemView(label: String?, sku: String): View? {
    // A null or empty label produces no row, and showPurchaseItems relies on this to skip such
    // SKUs.
    if (label.isNullOrEmpty()) return null
    val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_bazaar_purchase, null, false)
    view.findViewById<TextView>(R.id.tvTitle)?.text = label
    view.findViewById<ViewGroup>(R.id.lPurchaseItem)?.setSafeOnClickListener {
      // Sets loading before handing the sku to the Bazaar client; within this file, loading is
      // cleared only in renderBazaarItems.
      viewModel.setLoading(true)
      billingBazaar.purchase(sku)
    }

    return view
  }
}
