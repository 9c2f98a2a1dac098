package site.renvitor.trainticketmarket.home

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.RajaQuote

class RequestDetailActivity : AppCompatActivity() {

    private var requestId: Int = 0
    private lateinit var btnDeliverDone: Button
    private lateinit var btnPickTicket: Button
    private lateinit var imgTicket: ImageView
    private lateinit var imgTicketView: ImageView
    private lateinit var inputDepartureHour: EditText
    private lateinit var inputDepartureMinute: EditText

    /** 出品者用：読み取り専用の乗客フォーム（種別/氏名/身分証/国籍/性別/誕生日） */
    private fun bindReadonlyPassengerForms(passengers: List<Map<String, Any?>>) {
        // Returns silently if the layout has no such container.
        val box = findViewById<LinearLayout>(R.id.sellerPassengerForms) ?: return
        // Cleared first so binding again does not duplicate rows.
        box.removeAllViews()
        passengers.forEachIndexed { i, p ->
            val row = layoutInflater.inflate(R.layout.item_passenger_row, box, false)
            // Child if the type contains "child" in any case, or exactly equals the localized
            // label.
            val isChild = (p["passenger_type"] ?: "").toString().contains("child", true) ||
                (p["passenger_type"] ?: "").toString() == "خردسال"
            row.findViewById<TextView>(R.id.paxTitle).text =
                if (isChild) getString(R.string.pax_row_child, i + 1) else getString(R.string.pax_row_title, i + 1)
            // 大人/子供スピナー（表示のみ）
            row.findViewById<Spinner>(R.id.paxType).run {
                adapter = ArrayAdapter(this@RequestDetailActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    listOf(getString(R.string.type_adult), getString(R.string.type_child)))
                setSelection(if (isChild) 1 else 0); isEnabled = false
            }
            row.findViewById<EditText>(R.id.paxFirst).apply { setText((p["first_name"] ?: "").toString()); isEnabled = false; isFocusable = false }
            row.findViewById<EditText>(R.id.paxLast).apply { setText((p["last_name"] ?: "").toString()); isEnabled = false; isFocusable = false }
            val nid = (p["national_id"] ?: "").toString()
            val pp = (p["passport_no"] ?: "").toString()
            row.findViewById<EditText>(R.id.paxNational).apply {
                // National ID wins; the passport number is shown only when the ID is blank.
                setText(if (nid.isNotBlank()) nid else pp); isEnabled = false; isFocusable = false
            }
            row.findViewById<CheckBox>(R.id.paxForeigner).apply {
                // Marked foreign only when there is no national ID but there is a passport number.
                isChecked = nid.isBlank() && pp.isNotBlank(); isEnabled = false
            }
            // 性別
            val g = (p["gender"] ?: "").toString()
            when {
                (g.contains("male") && !g.contains("female")) || g == "آقا" || g == "m" -> row.findViewById<RadioButton>(R.id.paxGenderMale).isChecked = true
                g.contains("female") || g == "خانم" || g == "f" -> row.findViewById<RadioButton>(R.id.paxGenderFemale).isChecked = true
                else -> row.findViewById<RadioButton>(R.id.paxGenderUnset).isChecked = true
            }
            listOf(R.id.paxGenderMale, R.id.paxGenderFemale, R.id.paxGenderUnset).forEach {
                row.findViewById<RadioButton>(it).isEnabled = false
            }
            // 誕生日
            val bd = (p["birth_date"] ?: "").toString().trim()
            val bdInput = row.findViewById<EditText>(R.id.paxBirthDate)
            if (bd.isNotBlank()) bdInput.setText(bd)
            else {
                val parts = bd.split("/", "-", " ").filter { it.isNotBlank() }
                if (parts.size >= 3) {
                    bdInput.setText("${parts[0]}/${parts[1]}/${parts[2]}")
                    row.findViewById<EditText>(R.id.paxBirthYear).setText(parts[0])
                    row.findViewById<EditText>(R.id.paxBirthMonth).setText(parts[1])
                    row.findViewById<EditText>(R.id.paxBirthDay).setText(parts[2])
                }
            }
            // 誕生日入力は読み取り専用
            listOf(bdInput).forEach {
                it.isEnabled = false; it.isFocusable = false; it.isClickable = false
            }
            listOf(R.id.paxBirthYear, R.id.paxBirthMonth, R.id.paxBirthDay).forEach {
                row.findViewById<EditText>(it).run { isEnabled = false; isFocusable = false }
            }
            box.addView(row)
        }
    }
    private fun fillSellerDepartureFields(dep: String?) {
        val d = (dep ?: "").trim()
        if (d.isBlank()) {
            // 未登録なら入力させる
            if (inputDepartureHour.isEnabled) {
                inputDepartureHour.setText(""); inputDepartureMinute.setText("")
            }
            return
        }
        // "HH:MM" 形式想定
        val norm = d.replace('٫', ':').split(":")
        // Keeps the last two hour digits. "08:30" gives "08" and "30"; with no separator the
        // minutes become "00".
        val h = norm.getOrNull(0)?.filter { it.isDigit() }?.takeLast(2) ?: ""
        val m = (norm.getOrNull(1)?.filter { it.isDigit() }?.take(2) ?: "").padStart(2, '0')
        inputDepartureHour.setText(h)
        inputDepartureMinute.setText(if (m.length == 1) "0$m" else m)
    }

    private fun setSellerDeliveryEditable(editable: Boolean) {
        inputDepartureHour.isEnabled = editable; inputDepartureMinute.isEnabled = editable
        inputDepartureHour.isFocusable = editable; inputDepartureMinute.isFocusable = editable
        inputDepartureHour.isFocusableInTouchMode = editable; inputDepartureMinute.isFocusableInTouchMode = editable
        btnPickTicket.isEnabled = editable
        btnPickTicket.visibility = if (editable) View.VISIBLE else View.GONE
        // Shown whether or not the fields are editable.
        btnDeliverDone.visibility = View.VISIBLE
    }

    private fun loadTicketPhotoInto(target: ImageView) {
        lifecycleScope.launch {
        }
    }

    private fun loadTicketPhoto(asSeller: Boolean) {
        // The seller's photo goes into imgTicket.
        if (asSeller) { loadTicketPhotoInto(imgTicket); return }
        lifecycleScope.launch {
        }
    }


    /** ビットマップを端末の「画像(Gallery)」へ保存。成功でtrue */
    private fun saveBitmapToGallery(bmp: Bitmap): Boolean {
        return try {
            // The millisecond timestamp keeps repeated saves of one request from clashing.
            val name = "bilitman_${requestId}_${System.currentTimeMillis()}.jpg"
            // Android Q and later go through MediaStore with a relative path. Older versions write
            // straight into the public Pictures folder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val cv = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BilitMan")
                }
                // A null insert or a null stream reports failure instead of throwing.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                    ?: return false
                contentResolver.openOutputStream(uri)?.use {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 92, it)
                } ?: return false
            } else {
                @Suppress("DEPRECATION")
                val dir = File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES), "BilitMan")
                // The mkdirs result is ignored; a write failure is caught below and returns false.
                dir.mkdirs()
                File(dir, name).outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
            }
            true
        } catch (_: Exception) { false }
    }

    private fun quoteTicketTotal(q: RajaQuote, adults: Int, children: Int, foreignerAdults: Int = 0, foreignerChildren: Int = 0): Int {
        val base = q.price
        return if (q.cabin_key == "دربست") {
            // 貸切: 料金を外国籍の人数割合に応じて1.5倍まで割増
            val total = (adults + children).coerceAtLeast(1)
            val fTotal = (foreignerAdults + foreignerChildren).coerceIn(0, total)
            val denom = total * 2L
            // Long arithmetic with integer division rounding down. Example: base 1000, four riders
            // with two foreign gives 1000 × (2×2 + 2×3) / 8 = 1250.
            val adjusted = base * ((total - fTotal) * 2L + fTotal * 3L) / denom
            adjusted.toInt().coerceAtLeast(1)
        } else {
            // 外国籍は1.5倍、子供は大人の3/4
            val foreignAdults = foreignerAdults.coerceIn(0, adults)
            val foreignChildren = foreignerChildren.coerceIn(0, children)
            // A foreign adult pays base plus half, with Int division. Base 1000 gives 1500; base
            // 999 gives 1498.
            val adult = (adults - foreignAdults) * base + foreignAdults * (base + base / 2)
            // Child is three quarters of base, rounded down. Base 1000 gives 750, and 1125 for a
            // foreign child.
            val perChild = base * 3 / 4
            val child = (children - foreignChildren) * perChild + foreignChildren * (perChild + perChild / 2)
            (adult + child).coerceAtLeast(1)
        }
    }

}
