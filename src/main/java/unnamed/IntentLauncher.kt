/*
 * Gathers Android helpers that open URLs, store pages, mail composers and other apps, plus lookups
 * for the app label, locale country, user agent and config-backed defaults. Each activity launch
 * goes through safedkStartActivity, which logs the call and then calls Context.startActivity. Each
 * intent built here carries FLAG_ACTIVITY_NEW_TASK, so it can start from a non-activity context.
 * Default email, subject and URLs are read from JsonConfigLoader.getConfig under keys held in
 * private fields, and empty arguments fall back to them. Many methods catch failures and return
 * false or an empty string rather than throw.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.safedk.android.utils.Logger

import java.util.Locale

import okio.internal.cUBNLkC

import org.json.JSONException
import org.json.JSONObject

object IntentLauncher {

	/**
	 * These values are computed once, when the object is initialized. The first five are config
	 * keys read by the getters and open methods below. targetPackageName is the app that
	 * launchAppOrFallbackUrl starts, and fallbackUrl is opened when that launch cannot happen.
	 */
	private val feedbackEmailKey = cUBNLkC.EMHytTF("")
	private val websiteUrlKey = cUBNLkC.EMHytTF("")
	private val browserUrlKey = cUBNLkC.EMHytTF("")
	private val subjectKey = cUBNLkC.EMHytTF("")
	private val defaultUrlKey = cUBNLkC.EMHytTF("")
	private val targetPackageName = cUBNLkC.EMHytTF("")
	private val fallbackUrl = cUBNLkC.EMHytTF("")

	/**
	 * 记录日志后启动 Activity，intent 为空时不做任何事
	 */
	@JvmStatic
	fun safedkStartActivity(context: Context?, intent: Intent?) {
		// The log line is written before the null check, so a call with a null intent is still
		// logged.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
		if (intent == null) {
			return
		}
		// A null context with a non-null intent throws NullPointerException here. Exceptions from
		// startActivity reach the caller, whose try blocks decide the result.
		context!!.startActivity(intent)
	}

	/**
	 * 启动目标 App，如果未安装或启动失败则打开 fallback URL
	 */
	fun launchAppOrFallbackUrl(context: Context): Boolean {
		// Returns true only when the launch intent starts. Otherwise the result is whatever
		// openUrl returns for fallbackUrl.
		return if (isTargetAppInstalled(context)) {
			try {
				// getLaunchIntentForPackage can return null for an installed app without a
				// launcher entry. The !! turns that into an exception, which sends control to the
				// fallback.
				val intent = context.packageManager.getLaunchIntentForPackage(targetPackageName)!!
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				safedkStartActivity(context, intent)
				true
			} catch (e: Exception) {
				DebugLog.info(AdEventType.TAG, cUBNLkC.EMHytTF("") + e)
				openUrl(context, fallbackUrl)
			}
		} else {
			openUrl(context, fallbackUrl)
		}
	}

	/**
	 * 设置剪贴板内容
	 */
	fun copyToClipboard(context: Context, text: String) {
		// The cast is to a nullable type, so a missing service just skips setText.
		val clipboard: ClipboardManager? = context.getSystemService(cUBNLkC.EMHytTF("")) as ClipboardManager?
		clipboard?.setText(text)
	}

	/**
	 * 获取默认的 Url
	 */
	fun getDefaultUrl(context: Context?): String {
		return JsonConfigLoader.getConfig(context).optString(defaultUrlKey, "")
	}

	/**
	 * 将设置项转换为 JSON 字符串，真/假值写为布尔值
	 */
	fun settingsToJson():String {
		// Values accepted by AppInitializer.isTrue or isFalse become JSON booleans. Any other
		// value is stored unchanged.
		val json = JSONObject()
		try {
			val config = AppInitializer.getSettings()
			val keys = config.keys()
			// With no keys the result stays an empty object, which serializes as {}.
			if (keys != null) {
				for (key in keys) {
					val value = config[key]

					if (AppInitializer.isTrue(value)) {
						json.put(key, true)
					}
					else if (AppInitializer.isFalse(value)) {
						json.put(key, false)
					}
					else {
						json.put(key, value)
					}
				}
			}
		} catch (e: JSONException) {
			// A JSONException stops the loop but keeps the entries already written, so the
			// returned string can be partial.
			e.printStackTrace()
		}
		return json.toString()
	}

	/**
	 * 获取默认的 Email
	 */
	fun getDefaultEmail(context: Context?): String {
		return JsonConfigLoader.getConfig(context).optString(feedbackEmailKey, "")
	}

	/**
	 * 检查指定包名的应用是否已安装
	 */
	fun isPackageInstalled(context: Context, packageName: String): Boolean {
		// getPackageInfo throws for unknown packages. Any exception is read as not installed.
		return try {
			context.packageManager.getPackageInfo(packageName, 0)
			true
		} catch (e: Exception) {
			false
		}
	}

	/**
	 * 获取默认的 Subject
	 */
	fun getDefaultSubject(context: Context?): String {
		return JsonConfigLoader.getConfig(context).optString(subjectKey, "")
	}

	/**
	 * 检查目标 App 是否已安装
	 */
	fun isTargetAppInstalled(context: Context): Boolean {
		return isPackageInstalled(context, targetPackageName)
	}



	/**
	 * 发送Email
	 */
	fun sendEmail(context: Context, email: String = "", subject: String = "", body: String = "") : Boolean {
		var sendTo: String? = email

		// An empty address is replaced with the configured feedback address. If getConfig returns
		// null, sendTo becomes null and is placed in the recipient array as is.
		if (TextUtils.isEmpty(email)) {
			val config = JsonConfigLoader.getConfig(context)
			sendTo = config?.optString(feedbackEmailKey, "")
		}
		val intent: Intent = Intent(cUBNLkC.EMHytTF(""))
		intent.type = cUBNLkC.EMHytTF("")
		intent.putExtra(cUBNLkC.EMHytTF(""), arrayOf(sendTo))
		intent.putExtra(cUBNLkC.EMHytTF(""), subject)
		intent.putExtra(cUBNLkC.EMHytTF(""), body)
		// Subject and body are sent as given, even when empty. Any Throwable from the launch
		// returns false.
		return try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			safedkStartActivity(context, intent)
			true
		} catch (e: Throwable) {
			e.printStackTrace()
			false
		}
	}


	/**
	 * 获取应用程序名称
	 */
	fun getAppLabel(context: Context): String {
		return try {
			val packageManager: PackageManager = context.getPackageManager()
			val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
			// A null applicationInfo throws inside the try and yields an empty string, like any
			// other failure.
			packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
		} catch (e: java.lang.Exception) {
			e.printStackTrace()
			""
		}
	}


	fun getUserAgent(): String {
		// Catches Throwable, not just Exception, so errors from the provider also yield an empty
		// string.
		return try {
			UserAgentProvider.getUserAgent()
		} catch (e: Throwable) {
			e.printStackTrace()
			""
		}
	}

	/**
	 * 打开指定的URL
	 */
	fun openUrl(context: Context, url: String?): Boolean {
		// Null or empty URLs return false before any intent is built.
		if (TextUtils.isEmpty(url)) {
			return false
		}

		// Uri.parse does not validate. A bad URL usually fails only when no activity handles it;
		// that exception is caught, logged with the URL, and returns false.
		return try {
			val uri = Uri.parse(url)
			val intent = Intent().apply {
				action = cUBNLkC.EMHytTF("")
				data = uri
				flags = Intent.FLAG_ACTIVITY_NEW_TASK
			}
			safedkStartActivity(context, intent)
			true
		} catch (e: Exception) {
			DebugLog.info(AdEventType.TAG, cUBNLkC.EMHytTF("") + url + cUBNLkC.EMHytTF("") + e)
			false
		}
	}


	/**
	 * 跳转到应用商店
	 */
	fun openAppStore(context: Context, packageName: String): Boolean {

		var packageName = packageName
		val intent = Intent(cUBNLkC.EMHytTF(""))
		// An empty packageName falls back to this app's own package.
		packageName = packageName.ifEmpty { context.packageName }
		intent.data = Uri.parse(cUBNLkC.EMHytTF("") + packageName)
		// Before launching, the method checks for a handler: it tries the first URI, then a second
		// one built from the same package. If neither resolves, it returns false without starting
		// anything. Exceptions from startActivity are not caught here.
		if (intent.resolveActivity(context.packageManager) == null) {

			intent.data = Uri.parse(cUBNLkC.EMHytTF("") + packageName)

			if (intent.resolveActivity(context.packageManager) == null) {

				return false
			}
		}

		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		safedkStartActivity(context, intent)
		return true
	}



	/**
	 * 打开浏览器 URL
	 */
	fun openBrowserUrl(context: Context, url: String?): Boolean {
		// A null or empty url is replaced by the configured browser URL. If that is also empty,
		// openUrl returns false.
		val uri = if (TextUtils.isEmpty(url)) {
			JsonConfigLoader.getConfig(context).optString(browserUrlKey, "")
		} else {
			url
		}
		return openUrl(context, uri)
	}

	/**
	 * 打开商店，失败时改用备用地址
	 */
	fun openStoreListing(context: Context, packageName: String): Boolean {
		val uriBase: String = cUBNLkC.EMHytTF("")
		val fallbackUriBase: String = cUBNLkC.EMHytTF("")
		// Only ActivityNotFoundException switches to the fallback URI. Failures of the fallback
		// launch propagate. Whenever the method returns normally, it returns true.
		try {
			val intent: Intent = Intent(cUBNLkC.EMHytTF(""), Uri.parse(uriBase + packageName))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			safedkStartActivity(context, intent)
		} catch (e: ActivityNotFoundException) {
			val intent: Intent = Intent(cUBNLkC.EMHytTF(""), Uri.parse(fallbackUriBase + packageName))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			safedkStartActivity(context, intent)
		}

		return true
	}

	/**
	 * 打开网站URL
	 */
	fun openWebsite(context: Context, url: String?): Boolean {
		val uri = if (TextUtils.isEmpty(url)) {
			// Same fallback as openBrowserUrl, but reads the website key.
			JsonConfigLoader.getConfig(context).optString(websiteUrlKey, "")
		} else {
			url
		}
		return openUrl(context, uri)
	}

	/**
	 * 发送反馈邮件
	 */
	fun sendFeedbackEmail(context: Context, email: String): Boolean {

		val packageName = context.packageName
		var sendTo: String? = email
		if (TextUtils.isEmpty(email)) {
			val config = JsonConfigLoader.getConfig(context)
			sendTo = config?.optString(feedbackEmailKey, "")
		}
		
		// Version code and name for this app's own package go into the subject and body.
		val versionCode = PackageInfo2.getVersionCode(context, packageName)
		val versionName = PackageInfo2.getVersionName(context, packageName)
		var name = ""

		// If the app label cannot be loaded, the method returns false before any intent is built.
		try {
			val packageManager = context.packageManager
			val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
			name = packageManager.getApplicationLabel(applicationInfo).toString()
		} catch (e: Exception) {
			e.printStackTrace()
			return false
		}

		val androidVersion: String = Build.VERSION.RELEASE

		val title = cUBNLkC.EMHytTF("") + name + "_" + versionName + "]"
		// trimIndent runs on the whole assembled text. It strips the common leading indentation
		// and drops a blank first or last line.
		val content = (cUBNLkC.EMHytTF("") + name + cUBNLkC.EMHytTF("") + versionName + "(" + versionCode +
				cUBNLkC.EMHytTF("") + androidVersion + cUBNLkC.EMHytTF("")).trimIndent()

		val intent = Intent(cUBNLkC.EMHytTF(""))
		intent.type = cUBNLkC.EMHytTF("")
		intent.putExtra(cUBNLkC.EMHytTF(""), arrayOf(sendTo))
		intent.putExtra(cUBNLkC.EMHytTF(""), title)
		intent.putExtra(cUBNLkC.EMHytTF(""), content)

		return try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			safedkStartActivity(context, intent)
			true
		} catch (e: Throwable) {
			e.printStackTrace()
			false
		}
	}

	/**
	 * 打开本 App 或其他 App
	 */
	fun launchApp(context: Context, packageName: String?): Boolean {
		return try {
			val packageManager = context.packageManager
			// A null packageName, or a package with no launch intent, throws inside the try; the
			// exception is logged and the method returns false.
			val launchIntent = packageManager.getLaunchIntentForPackage(packageName!!)!!
			launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			safedkStartActivity(context, launchIntent)
			true
		} catch (e: Exception) {
			DebugLog.info(AdEventType.TAG, cUBNLkC.EMHytTF("") + e)
			false
		}
	}

	fun getCountryCode(context: Context): String {
		return try {
			val resources: Resources = context.resources
			val locale: Locale
			// From API 24 the first locale of the resource configuration is used; older versions
			// use the JVM default locale. The country is empty when the locale has no region.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = resources.configuration.locales[0]
			} else {
				locale = Locale.getDefault()
			}
			locale.country
		} catch (e: Exception) {
			e.printStackTrace()
			""
		}
	}
}
