/*
 * Holds the app's user-facing strings as public static fields that screens read when they fill
 * their labels. The field initializers hold the Indonesian text, so it applies until set_language
 * is called. set_language then overwrites each field with Indonesian for "IND" and with English
 * for any other code. Because screens copy these values into views when they are created, a
 * language change reaches only screens built afterwards.
 */
package com.qualavel.sierra_mobile;

public class LANG {

	/**
	 * These initial values match the "IND" branch of set_language, so calling it with "IND" at
	 * startup changes nothing.
	 */
	public static String salah_id = "Mohon isi User ID!";
	public static String salah_pwd = "Mohon isi Kata Sandi!";
	public static String salah_hp = "Mohon isi HP!";
	public static String no_connection = "Tidak ada koneksi!";
	public static String login_caption = "MASUK";
	public static String lupa_password_caption = "Lupa Kata Sandi?";
	public static String lupa_password_menu_lupa_password = "Lupa Kata Sandi";
	public static String keterangan_menu_lupa_password = "Masukan data yang terdaftar di sistem Siera";
	public static String kirim_button = "Kirim";
	public static String terkirim_ke_sms = "Data telah terkirim. Mohon periksa SMS anda!";
	public static String salah_pwd_lama = "Kata Sandi lama tidak sama!";
	public static String salah_pwd_confirm = "Kata Sandi baru tidak sama dengan konfirmasi!";
	public static String judul_pengaturan_bahasa = "BAHASA";
	public static String judul_pemberitahuan = "PEMBERITAHUAN";
	public static String judul_penilaian_performa = "Penilaian Performa";
	public static String judul_akun_saya = "AKUN SAYA";
	public static String judul_persyaratan = "PERSYARATAN LAYANAN";
	public static String judul_pengaturan_akun = "PENGATURAN AKUN";

	/**
	 * Credit screen texts, read by KreditSaya when it builds its labels.
	 */
	public static String judul_kredit_saya = "Kredit Saya";
	public static String tarik_button = "Tarik";
	public static String setor_button = "Setor";
	public static String sisa_saldo = "Sisa Saldo Anda";
	
	/**
	 * Password change hints; both branches assign the same text to these three.
	 */
	public static String hint_sandilama = "Password";
	public static String hint_sandibaru = "New Password";
	public static String hint_sandiconfirm = "Retype New Password";
	public static String batal_button = "Batal";
	public static String simpan_button = "Simpan";
	
	/**
	 * Prompts for a missing receiver name, ID, ID type or signature, a missing photo or location,
	 * a missing rejection reason, or GPS turned off.
	 */
	public static String no_receiver_name = "Mohon isi nama penerima!";
	public static String no_receiver_id = "Mohon isi ID Penerima!";
	public static String no_receiver_id_type = "Mohon pilih jenis ID Penerima!";
	public static String no_receiver_signature = "Mohon isi tanda tangan penerima!";
	public static String no_signature = "Mohon isi tanda tangan!";
	public static String no_photo = "Mohon ambil photo!";
	public static String no_receiver_loc = "Mohon isi Lokasi!";
	public static String no_reason = "Mohon isi alasan ditolak!";
	public static String no_gps_active = "GPS Mati. Mohon aktifkan GPS!";
	
	/**
	 * Labels for the delivery detail screens, including the failed-delivery title at the end.
	 */
	public static String no_tracking_status = "Mohon isi Status!";
	public static String mid_part_menu_pengiriman = "Detail Pengiriman";
	public static String lb_judul_menu_pengiriman = "Sudah Diterima";
	public static String btClear_menu_pengiriman = "Clear";
	public static String lbDetailPaket_menu_pengiriman = "Detail Paket";
	public static String lbd1_menu_pengiriman = "Total Paket";
	public static String lbd2_menu_pengiriman = "Ukuran";
	public static String lbd3_menu_pengiriman = "Total Berat";
	public static String lbd4_menu_pengiriman = "COD";
	public static String lbditerimaoleh_menu_pengiriman = "Diterima oleh";
	public static String lbid_penerima_menu_pengiriman = "ID Penerima";
	public static String lbkomentar_menu_pengiriman = "Komentar";
	public static String btperbarui_menu_pengiriman = "Perbarui";
	public static String btubah_menu_pengiriman = "Ubah";
	public static String ask_change_status = "Ubah Status?";
	public static String lb_judul_gagal_pengiriman = "Gagal Pengiriman";
	
	/**
	 * Matches lang with equals, so the check is exact and case-sensitive: "IND" gives Indonesian,
	 * while "ind", "ENG" or an empty string all give English, and a null lang throws
	 * NullPointerException. Each field is assigned in both branches, so switching back and forth
	 * leaves no text from the other language. A new string needs a field and an assignment in both
	 * branches, or it keeps its old value after a switch.
	 */
	public static void set_language(String lang){
		if(lang.equals("IND")){
			salah_id = "Mohon isi User ID!";
			salah_pwd = "Mohon isi Kata Sandi!";
			salah_hp = "Mohon isi HP!";
			no_connection = "Tidak ada koneksi!";			
			login_caption = "MASUK";			
			lupa_password_caption = "Lupa Kata Sandi?";
			lupa_password_menu_lupa_password = "Lupa Kata Sandi";
			keterangan_menu_lupa_password = "Masukan data yang terdaftar di sistem Siera";
			kirim_button = "Kirim";
			terkirim_ke_sms = "Data telah terkirim. Mohon periksa SMS anda!";
			salah_pwd_lama = "Kata Sandi lama tidak sama!";
			salah_pwd_confirm = "Kata Sandi baru tidak sama dengan konfirmasi!";
			judul_pengaturan_bahasa = "BAHASA";
			judul_pemberitahuan = "PEMBERITAHUAN";
			judul_penilaian_performa = "Penilaian Performa";
			judul_akun_saya = "AKUN SAYA";
			judul_persyaratan = "PERSYARATAN LAYANAN";
			judul_pengaturan_akun = "PENGATURAN AKUN";
			judul_kredit_saya ="Kredit Saya";
			tarik_button = "Tarik";
			setor_button = "Setor";
			sisa_saldo = "Sisa Saldo Anda";
			
			hint_sandilama = "Password";
			hint_sandibaru = "New Password";
			hint_sandiconfirm = "Retype New Password";
			batal_button = "Batal";
			simpan_button = "Simpan";
			
			no_receiver_name = "Mohon isi nama penerima!";
			no_receiver_id = "Mohon isi ID Penerima!";
			no_receiver_id_type = "Mohon pilih jenis ID Penerima!";
			no_receiver_signature = "Mohon isi tanda tangan penerima!";
			no_signature = "Mohon isi tanda tangan!";
			no_photo = "Mohon ambil photo!";
			no_receiver_loc = "Mohon isi Lokasi!";
			no_reason = "Mohon isi alasan ditolak!";
			no_gps_active = "GPS Mati. Mohon aktifkan GPS!";
			
			no_tracking_status = "Mohon isi Status!";
			
			mid_part_menu_pengiriman = "Detail Pengiriman";
			lb_judul_menu_pengiriman = "Sudah Diterima";
			btClear_menu_pengiriman = "Clear";
			lbDetailPaket_menu_pengiriman = "Detail Paket";
			lbd1_menu_pengiriman = "Total Paket";
			lbd2_menu_pengiriman = "Ukuran";
			lbd3_menu_pengiriman = "Total Berat";
			lbd4_menu_pengiriman = "COD";
			lbditerimaoleh_menu_pengiriman = "Diterima oleh";
			lbid_penerima_menu_pengiriman = "ID Penerima";
			lbkomentar_menu_pengiriman = "Komentar";
			btperbarui_menu_pengiriman = "Perbarui";
			btubah_menu_pengiriman = "Ubah";
			ask_change_status = "Ubah Status?";
			
			// Last field of the Indonesian branch; the English branch ends with the same field.
			lb_judul_gagal_pengiriman = "Gagal Pengiriman";
			 
		}else{			
			// ENG 
			salah_id = "Please input User ID!";
			salah_pwd = "Please input Password!";
			salah_hp = "Please input Phone Number!";
			no_connection = "No Connection!";
			login_caption = "LOGIN";			
			lupa_password_caption = "Forgot Password?";
			lupa_password_menu_lupa_password = "Forgot Password";
			keterangan_menu_lupa_password = "Please input data that registered on Siera system";
			kirim_button = "Send";
			terkirim_ke_sms = "Data has been sent. Please check your SMS!";
			salah_pwd_lama = "Old Password incorrect!";
			salah_pwd_confirm = "New Password and Confirm not match!";
			
			judul_pengaturan_bahasa = "LANGUAGE";
			judul_pemberitahuan = "INFORMATION";
			judul_penilaian_performa = "Performance Rating";
			judul_akun_saya = "MY ACCOUNT";
			judul_persyaratan = "SERVICE AGREEMENT";
			judul_pengaturan_akun = "ACCOUNT SETTING";
			
			judul_kredit_saya ="My Credit";
			// These two keep the Indonesian words in this branch too, so the credit buttons read
			// the same in both languages.
			tarik_button = "Tarik";
			setor_button = "Setor";
			sisa_saldo = "Your Balance";
			
			
			hint_sandilama = "Password";
			hint_sandibaru = "New Password";
			hint_sandiconfirm = "Retype New Password";
			// Unlike the hints above, these button labels differ by language.
			batal_button = "Cancel";
			simpan_button = "Save";
			
			no_receiver_name = "Please input receiver name!";
			no_receiver_id = "Plese input receiver ID!";
			no_receiver_id_type = "Please select receiver ID type!";
			no_receiver_signature = "Please input receiver signature!";
			no_signature = "Please input signature!";
			no_photo = "Please take photo!";
			no_receiver_loc = "Please input location!";
			no_reason = "Please input rejected reason!";
			no_gps_active = "No GPS. Please turn on GPS!";
			
			no_tracking_status = "Please input Status!";
			
			// Delivery screen labels; lbd4 stays "COD" in both languages.
			mid_part_menu_pengiriman = "Shipment Detail";
			lb_judul_menu_pengiriman = "Proof of Delivery";
			btClear_menu_pengiriman = "Clear";
			lbDetailPaket_menu_pengiriman = "Package Detail";
			lbd1_menu_pengiriman = "Total Package";
			lbd2_menu_pengiriman = "Dimension";
			lbd3_menu_pengiriman = "Total Weight";
			lbd4_menu_pengiriman = "COD";
			lbditerimaoleh_menu_pengiriman = "Received by";
			lbid_penerima_menu_pengiriman = "Received ID";
			lbkomentar_menu_pengiriman = "Comment";
			btperbarui_menu_pengiriman = "Update";
			btubah_menu_pengiriman = "Change";
			ask_change_status = "Change Status?";
			lb_judul_gagal_pengiriman = "Delivery Exception";
		}
	}
	
}
