/*
 * Connects a game-side purchase interface to a billing repository by way of an activity lifecycle.
 * onCreate watches three flow-in-progress flags from the billing data source. When the SKU-details
 * flow or the billing flow turns off, it passes a setup or purchase status to
 * onInAppBillingFinished, which acts as a small state machine: setup success runs authorisation
 * over the store items, and purchase success queries subscriptions and reports them to the
 * Callback. m_isBusy is raised before a step and cleared by the next onInAppBillingFinished call,
 * and SK_isBusy combines it with the three flow flags.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.sample.android.trivialdrivesample.TrivialDriveApplication;
import com.sample.android.trivialdrivesample.TrivialDriveRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.unbalance.android.gocsdllite.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a concrete activity subclass supplies the screen. requestPurchaseInfo and
 * onGetPurchasesResponseToCheck call m_cb without a null check, so setPurchaseCallback must run
 * before they do.
 */
public abstract class PurchaseActivity extends LifecycleActivity {
	static final String TAG = "InAppBillingActivity";
	static final boolean USE_DEBUG = false;
	static boolean _isBusy;

	/**
	 * TRACE, STACK and LOG have empty bodies, so every logging call here does nothing, although
	 * its arguments are still built.
	 */
	static void TRACE(String format, Object... args) {
	}
	
	static void STACK(Exception e) {
	}
	static void LOG(String msg) {
	}

	enum Status {
		None, SetupSuccess, SetupFail, AuthSuccess, AuthFail, PurchaseSuccess, PurchaseFail
	}
	/**
	 * Reset to None at the start of each authorisation pass.
	 */
	Status m_consumeFromStatus = Status.None;
	
	/**
	 * Holds the latest value seen from each of the three LiveData flow flags.
	 */
	class FlowInProcess {
		boolean isSetup;
		boolean isSkuDetails;		
		boolean isBilling;
		
		boolean isBusy() {
			boolean isFLOW_IN_PROCESS = this.isSetup || this.isSkuDetails || this.isBilling;
			TRACE("FlowInProcess.isBusy: isSetup=%s isSkuDetails=%s isBilling=%s", this.isSetup, this.isSkuDetails, this.isBilling);
			return isFLOW_IN_PROCESS;
		}
	}
	
	//-------------------------------- GooglePlay抄1
	TrivialDriveRepository m_tdr;
	/**
	 * Set on SetupSuccess; while it is false, SK_startAuth runs setup instead of authorising.
	 */
	boolean m_isSetupDone = false;
	boolean m_isAuthDone = false;
	/**
	 * Raised by startSetup, SK_startAuth, requestPurchase and SK_startPurchase, and cleared at the
	 * top of onInAppBillingFinished.
	 */
	boolean m_isBusy = false;
	FlowInProcess m_flowInProcess = new FlowInProcess();
	//-------------------------------- GooglePlay抄1
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-------------------------------- GooglePlay抄1
		m_tdr = ((TrivialDriveApplication) getApplication()).appContainer.trivialDriveRepository;
		// Add an observer on the LiveData of the setup flow in process.
		m_tdr.billingDataSource().getSetupFlowInProcess().observe(this, isSetupFlowInProcess -> {
			TRACE("isSetupFlowInProcess=%s", isSetupFlowInProcess);
			// True only when the value changed, so the finish branch runs on a true-to-false
			// transition. A first emission of false matches the initial field value and does
			// nothing.
			boolean isFLOW_IN_PROCESS = m_flowInProcess.isSetup != isSetupFlowInProcess;
			m_flowInProcess.isSetup = isSetupFlowInProcess;
			if( isFLOW_IN_PROCESS ) { if( !m_flowInProcess.isSetup ) { /* setup flow is finished */ } }
		});
		// Add an observer on the LiveData of the SkuDetails flow in process.
		m_tdr.billingDataSource().getSkuDetailsFlowInProcess().observe(this, isSkuDetailsFlowInProcess -> {
			TRACE("isSkuDetailsFlowInProcess=%s", isSkuDetailsFlowInProcess);
			boolean isFLOW_IN_PROCESS = m_flowInProcess.isSkuDetails != isSkuDetailsFlowInProcess;
			m_flowInProcess.isSkuDetails = isSkuDetailsFlowInProcess;
			if( isFLOW_IN_PROCESS ) { if( !m_flowInProcess.isSkuDetails ) { /* SkuDetailsFlow is finished */
				// The end of the SKU-details flow counts as the end of setup: an error message
				// from the data source gives SetupFail, otherwise SetupSuccess, which starts
				// authorisation again with the loaded details.
				onInAppBillingFinished(m_tdr.billingDataSource().getSkuDetailsErrorMessage() != null ? Status.SetupFail : Status.SetupSuccess);
			} }
		});
		// Add an observer on the LiveData of the Billing flow in process.
		m_tdr.billingDataSource().getBillingFlowInProcess().observe(this, isBillingFlowInProcess -> {
			TRACE("isBillingFlowInProcess=%s", isBillingFlowInProcess);
			boolean isFLOW_IN_PROCESS = m_flowInProcess.isBilling != isBillingFlowInProcess;
			m_flowInProcess.isBilling = isBillingFlowInProcess;
			if( isFLOW_IN_PROCESS ) { if( !m_flowInProcess.isBilling ) { /* BillingFlowProcess is finished */
				// An end with a stored purchase error gives PurchaseFail, otherwise
				// PurchaseSuccess, which leads to checkPurchase(0).
				onInAppBillingFinished(m_tdr.billingDataSource().getPurchaseErrorMessage() != null ? Status.PurchaseFail : Status.PurchaseSuccess);
			} }
		});
		// In order for the BillingLifecycleObserver to be notified
		getLifecycle().addObserver(m_tdr.getBillingLifecycleObserver());
		//-------------------------------- GooglePlay抄1
		
		startSetup();
	}

	/******************************************************************************************
	 *
	 *	状態監視
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		releaseBillingHelper();
		
		super.onDestroy();
		
	}

	private PurchaseActivity.Callback m_cb = null;
	public void setPurchaseCallback(PurchaseActivity.Callback cb){
		m_cb = cb;
	}

	public interface Callback {
		public void onPurchaseAddInfo(String productId, String localizedPrice);
		public void onPurchaseSetState(String paidProductId, String autoRenewProductId);
		public void onPurchaseEnd(int event_next);
	}
	
	/**
	 * Does not wait for anything: it raises the busy flag and reports SetupSuccess at once, so
	 * onInAppBillingFinished clears the flag and moves straight on to authorisation.
	 */
	void startSetup() {
		TRACE("startSetup");
		m_isBusy = true;
		onInAppBillingFinished(Status.SetupSuccess);
	}

	void complain(String message) {
		LOG("**** Error: " + message);
		alert("Error: " + message);
	}
	/**
	 * A null listener on the single button means OK only dismisses the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		LOG("Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Calls can nest. SetupSuccess calls SK_startAuth, which calls startAuth, which calls this
	 * method again with AuthSuccess or AuthFail before the outer call reaches its own end report.
	 */
	void onInAppBillingFinished(Status result) {
		TRACE("onInAppBillingFinished: status=%s", result);
		// 0: no end notification here (purchase success reports through checkPurchase)
		int eventNext = 0;
		// Clearing the flag first lets the nested SK_startAuth pass its busy check; if the flag
		// stayed set, SK_startAuth would return at its waiting check.
		if( m_isBusy ) {
			m_isBusy = false;
		} else {
			switch (result) {
			case AuthSuccess:
			case PurchaseSuccess:
				TRACE("onStoreKitFinished()");
				break;
			default:
			}
		}
		switch (result) {
		case SetupSuccess:
			m_isSetupDone = true;
			SK_startAuth();
			eventNext = -1;
			break;

		case AuthSuccess:
			m_isAuthDone = true;
			eventNext = -1;
			break;

		case AuthFail:
			eventNext = -1;
			break;

		case PurchaseSuccess:
			if(m_cb != null) {
				checkPurchase(0);
			}
			break;

		case PurchaseFail:
			eventNext = -1;
			break;

		default:
			eventNext = -1;
			break;
		}
		// For example, a setup pass with a callback set gives onPurchaseEnd(-1) from the nested
		// auth result and then onPurchaseEnd(-1) again from the outer SetupSuccess.
		if (m_cb != null && eventNext != 0) {
			m_cb.onPurchaseEnd(eventNext);
		}
	}

	/**
	 * While busy it returns without queueing anything. Without setup it goes back through
	 * startSetup, which ends up calling this method again.
	 */
	void SK_startAuth() {
		if(m_isBusy) {
			TRACE("SK_startAuth: [WAITING]");
			return;
		}
		if( !m_isSetupDone ) {
			startSetup();
			return;
		}
		TRACE("SK_startAuth:");
		// startAuth reports on each exit path, including the exception path, so this flag is
		// cleared there.
		m_isBusy = true;
		
		startAuth();
	}
	void startAuth() {
		TRACE("startAuth:");
		try {
			m_consumeFromStatus = Status.None;
			int errCount = 0;
			// Writes details and enable into the shared STORE_ITEMS entries, which SK_getProducts
			// reads later. An item without details counts as an error, but the loop still checks
			// the rest.
			for(int i=0; i<TrivialDriveRepository.STORE_ITEMS.length; i++) {
				TrivialDriveRepository.StoreItem objStoreItem = TrivialDriveRepository.STORE_ITEMS[i];
				objStoreItem.details = m_tdr.billingDataSource().getSkuDetails(objStoreItem.sku);
				if(objStoreItem.details == null) {
					TRACE("[ERROR] details=%s sku=%s", objStoreItem.details, objStoreItem.sku);
					errCount++;
				} else {
					// Only items of type "subs" change game state, renewing when purchased and
					// expiring when not. "inapp" items and any other type only get their enable
					// flag set.
					objStoreItem.enable = m_tdr.billingDataSource().isStatePurchased(objStoreItem.sku);
					if(objStoreItem.enable) {
						if( !objStoreItem.type.equals("inapp") ) {
							if( objStoreItem.type.equals("subs") ) {
								m_tdr.gameStateModel().renewSubs();
							}
						}
					} else {
						if( !objStoreItem.type.equals("inapp") ) {
							if( objStoreItem.type.equals("subs") ) {
								m_tdr.gameStateModel().expiredSubs();
							}
						}
					}
				}
			}
			// A single item without details makes the whole pass AuthFail; the toast appears only
			// when the data source also holds a setup error message.
			if(errCount > 0) {
				String errMsg =  m_tdr.billingDataSource().getSetupErrorMessage();
				TRACE("[ERROR] %s", errMsg);
				if(errMsg!=null) {
					Toast.makeText(this, getString(R.string.STR_SETUP_ERROR), Toast.LENGTH_SHORT).show();
				}
				onInAppBillingFinished(Status.AuthFail);
				return;
			} else {
				onInAppBillingFinished(Status.AuthSuccess);				
			}
		} catch (Exception e) {
			STACK(e);
			complain(e.getMessage());
			onInAppBillingFinished(Status.AuthFail);
		}
	}
	
	boolean isPremium() {
		return m_tdr.gameStateModel().isPremium();
	}

	/**
	 * Busy while a local step is pending or while any billing flow is still running.
	 */
	boolean SK_isBusy() {
		return m_isBusy || m_flowInProcess.isBusy();
	}
	boolean SK_isPremium() {
		boolean ret = isPremium();
		TRACE("SK_isPremium: %s", ret);
		return ret;
	}
	
	/**
	 * The ticket accessors pass straight through to the game state model.
	 */
	int SK_getTicketCount() {
		return m_tdr.gameStateModel().SK_getTicketCount();
	}
	void SK_setTicketCount(int ticketCount) {
		m_tdr.gameStateModel().SK_setTicketCount(ticketCount);
	}
	long SK_getLastBonusTicketTime() {
		return m_tdr.gameStateModel().SK_getLastBonusTicketTime();
	}
	void SK_setTicketData(int ticketCount, long bonusTS) {
		m_tdr.gameStateModel().SK_setTicketData(ticketCount, bonusTS);
	}

	
	public void initBillingHelper(String metaData) {
		TRACE("initBillingHelper: "+metaData);

		String rawData = null;
		rawData = CAes.getDecodeToStringBase64(metaData);
		TRACE("デコード[%s]", rawData);
		
		String productsData = SK_getProducts();
		TRACE("課金情報:%s", productsData);
		
		// Sends the current subscription state to the callback, followed by onPurchaseEnd(0).
		checkPurchase(0);
	}
	void releaseBillingHelper() {
		TRACE(">>>>>>>>>>>>>>> releaseBillingHelper: ");
	}
	
	String m_strPurchaseCode;
	
	/**
	 *	PRODUCT
	 *
	 */
	void requestPurchase() {
	TRACE("requestPurchase: ");
	m_isBusy = true;
	
	// The looked-up code must name a store item, because the result of storeItem is dereferenced
	// without a check.
	m_strPurchaseCode = App.getStr(-1);
	TRACE("購入m_strPurchaseCode: %s", m_strPurchaseCode);

	TrivialDriveRepository.StoreItem item = TrivialDriveRepository.storeItem(m_strPurchaseCode);
	int itemID = item.itemID;
	TRACE("startPurchaseInAppBilling: itemID=%d", itemID);
	TRACE("startPurchaseInAppBilling: sku=%s", item.sku);

	SK_startPurchase(itemID);
}

	/**
	 * For subscriptions, the existing purchases are fetched first and the answer is handled on the
	 * UI thread. Other item types go on at once with a null list, which onGetPurchasesResponse
	 * reads only for subscriptions.
	 */
	void SK_startPurchase(int itemID) {
		TRACE("startPurchaseInAppBilling: itemID=%d", itemID);
	    m_isBusy = true;

		TrivialDriveRepository.StoreItem item = TrivialDriveRepository.storeItemWithID(itemID);
	    // Check for already-purchased subscription
	    if(item.type.equals("subs")) {
		    m_tdr.billingDataSource().getPurchasesAsync("subs", (list)->{
				this.runOnUiThread(()->{onGetPurchasesResponse(item, list);});
			});
	    } else {
	    	onGetPurchasesResponse(item, null);
	    }
	}
	
	/**
	 * Splits the SKUs of existing subscription purchases into auto-renewing ones (skuIDs) and the
	 * rest (skuIDs_NG).
	 */
	void onGetPurchasesResponse(TrivialDriveRepository.StoreItem item, List<Purchase> purchases) {
		List<String> skuIDs = new ArrayList<String>();
		List<String> skuIDs_NG = new ArrayList<String>();
		if(item.type.equals("subs")) {
		    TRACE("SK_startPurchase: purchases=%s", purchases);
		    for(Purchase purchase : purchases) {
		    	if( purchase.isAutoRenewing() ) {
		    		for(String sku : purchase.getSkus()) {
		    			skuIDs.add(sku);
		    		}
		    	} else {
		    		for(String sku : purchase.getSkus()) {
		    			skuIDs_NG.add(sku);
		    		}
		    	}
		    }
		}
	    // For example, one auto-renewing subscription gives a skuIDs size of 1, which is allowed,
	    // and its SKU becomes buySku's third argument. Two auto-renewing SKUs, or any non-renewing
	    // one, end in the alert and PurchaseFail.
	    if(skuIDs.size() > 1 || skuIDs_NG.size() > 0 ) {
			// 1つのみ可能ゆえにキャンセルを促す
			alert(getString(R.string.STR_REREGIST_EXPLAIN));
			onInAppBillingFinished(Status.PurchaseFail);
			return;
		} else {
			try {
				Boolean canPurchase = m_tdr.billingDataSource().canPurchase(item.sku).getValue();
				TRACE("SK_startPurchase: canPurchase=%s", canPurchase);
		    	// On success nothing more happens here; the outcome comes later through the
		    	// billing-flow observer in onCreate.
		    	if( m_tdr.buySku(this, item.sku, skuIDs.size()>0 ? skuIDs.get(0) : null) == false ) {
					// Error buying product
					String errMsg = m_tdr.billingDataSource().getPurchaseErrorMessage();
					if (errMsg != null) {
						alert(errMsg);
					}
					onInAppBillingFinished(Status.PurchaseFail);
					return;
		    	}
			} catch (Exception e) {
				STACK(e);
				complain(e.getMessage());
				onInAppBillingFinished(Status.PurchaseFail);
			}
		}		
	}
	
	void SK_openManageSubscriptions() {
		TRACE("SK_openManageSubscriptions:");
		// Opens the store page for this package through the market: scheme; startActivity throws
		// ActivityNotFoundException if no app handles that scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}
	
	/**
	 * Reports only the first product in the list. If the items array is empty because no details
	 * were loaded, getJSONObject(0) throws, and the end code becomes -2 instead of 100.
	 */
	void requestPurchaseInfo() {
		TRACE("requestPurchaseInfo: ");
		
		boolean isRetry = false;
		String productsData = SK_getProducts();
		TRACE("課金情報:%s", productsData);
		
		try {
			JSONObject jsonObject = new JSONObject(productsData);
			JSONArray prices = jsonObject.getJSONArray("items");
			JSONObject price = prices.getJSONObject(0);
			String productID = price.getString("productIdentifier");
			String priceLocale = price.getString("localizedPrice");
			m_cb.onPurchaseAddInfo(productID, priceLocale);
		} catch(JSONException e) {
			isRetry = true;
		}
		if(isRetry) {
			checkPurchase(-2);
		} else {
			checkPurchase(100);
		}
	}
	
	/**
	 * Lists only items that startAuth gave details to. Any exception makes the method return null
	 * instead of a partial list.
	 */
	String SK_getProducts() {
		JSONObject products = null;
		try {
			products = new JSONObject();
			JSONArray items = new JSONArray();
			for(int i=0; i<TrivialDriveRepository.STORE_ITEMS.length; i++) {
				TrivialDriveRepository.StoreItem objStoreItem = TrivialDriveRepository.STORE_ITEMS[i];
				if(objStoreItem.details!=null) {
					JSONObject prodjson = new JSONObject();
					prodjson.put("itemID", Integer.valueOf(objStoreItem.itemID));
					prodjson.put("value", Integer.valueOf(objStoreItem.value));
					prodjson.put("productIdentifier", objStoreItem.sku);
					prodjson.put("title", objStoreItem.details.getTitle());
					prodjson.put("description", objStoreItem.details.getDescription());
					// Integer division of micros drops the fraction; for example, 1,500,000 micros
					// becomes 1.
					prodjson.put("price", Long.valueOf(objStoreItem.details.getPriceAmountMicros()/1000000));
					prodjson.put("localizedPrice", objStoreItem.details.getPrice());
					items.put(prodjson);
				}
			}
			products.put("items", items);
		} catch (Exception e) {
			STACK(e);
			return null;
		}
		String strret = products.toString();
		TRACE("SK_getProducts: products=%s", strret);
		return strret;
	}
	
	/**
	 * Always queries subscriptions, and the result is handled on the UI thread, where the callback
	 * runs.
	 */
	private void checkPurchase(int event_next) {
		m_tdr.billingDataSource().getPurchasesAsync("subs", (list)->{
			this.runOnUiThread(()->{onGetPurchasesResponseToCheck(event_next, list);});
		});
	}
	void onGetPurchasesResponseToCheck(int event_next, List<Purchase> purchases) {
		TRACE("SK_startPurchase: purchases=%s", purchases);

		// The last purchase decides the paid and auto-renewing product IDs
		String productID = null, paidProductId = null, autoRenewProductId = null;
		// For example, if purchase A is auto-renewing and purchase B is not, then after the loop
		// productID is B's last SKU and autoRenewProductId is null. The callback then gets (B,
		// "none"), and an empty list gives ("none", "none").
		for(Purchase purchase : purchases) {
			for(String sku : purchase.getSkus()) {
    			productID = sku;
			}
			autoRenewProductId = purchase.isAutoRenewing() ? productID : null;
			// The formatted time is used only in the trace calls below.
			Date date=new Date(purchase.getPurchaseTime());
            SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
            String strTime = s.format(date);
            
            TRACE("有効課金フラグあり:%s 継続:%b", productID, purchase.isAutoRenewing());
            TRACE("日付: %s", strTime);
		}

		TRACE("判定>> 購入コード:%s 有効:%s", productID, autoRenewProductId);
		if(productID != null) {
			TRACE("期間内(購入済み):%s", productID);
			TRACE("有効なID(サブスクの時):%s", autoRenewProductId!=null ? autoRenewProductId : "none");
			paidProductId = productID;
			m_cb.onPurchaseSetState(paidProductId, autoRenewProductId==null ? "none" : autoRenewProductId);
		} else {
			TRACE("期間外(未購入)");
			m_cb.onPurchaseSetState("none", "none");
		}
		// Sent on every path, with the code given to checkPurchase.
		m_cb.onPurchaseEnd(event_next);
	}
	
}
