/*
 * Shows the CDBB items of one AWB as a checkable list with a running paid total, and on
 * confirmation sends each item's checked state to the service as one request per item on a
 * background thread. The AWB arrives in Module.awb_dr_temp, which onCreate reads and clears, and
 * kirim writes it back before the save starts. Module.list_cdbb_items and Module.tot_item_value
 * are shared by the row adapter, the confirmation summary and the save runnable.
 * post_siera_service wraps the values into an encrypted form, and post_url sends it. The decrypted
 * replies decide which toast or success dialog the UI thread shows.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PengirimanKonfirmasi_ItemCDBB extends FragmentActivity {

    /**
     * Written by the Volley listeners in post_url and polled by the calling thread; volatile makes
     * a write from the listener's thread visible to the polling thread.
     */
    private volatile String hasilx;
    /**
     * AWB being confirmed, copied from Module.awb_dr_temp in onCreate; the save runnable sends it
     * with every item and uses it in its messages.
     */
    static String awb="";
    static String formatted_awb="";
    /**
     * Static, like lbtotalpaid, so that the static adapter's checkbox listener can reformat and
     * refresh the total label.
     */
    private static DecimalFormat dFormat;
    private static TextView lbtotalpaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengiriman_konfirmasi_item_cdbb);

        // Groups digits by three, e.g. 1500000 formats as 1,500,000 where the locale's grouping
        // sign is a comma.
        dFormat = new DecimalFormat("####,###,###");

        awb=Module.awb_dr_temp;
        // Only a 12-character AWB is split into blocks of four, e.g. 123456789012 becomes 1234
        // 5678 9012; any other length is kept as it is.
        if (awb.length()==12){
            formatted_awb=awb.substring(0, 4) + " " + awb.substring(4, 8)  + " " + awb.substring(8, 12);
        }else{
            formatted_awb=awb;
        }

        ListView listView = (ListView) findViewById(R.id.list_itemcdbb);
        // The adapter holds the same list object as Module.list_cdbb_items, so checkbox changes
        // land directly in the list that kirim and the save runnable read.
        adapter_cdbb_list adapter_cbdd_items = new adapter_cdbb_list(this, Module.list_cdbb_items);
        // Row clicks do nothing; selection happens only through each row's checkbox.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
            }
        });
        listView.setAdapter(adapter_cbdd_items);

        final TextView lbjudul=(TextView) findViewById(R.id.mid_part);
        lbjudul.setText("Konfirmasi CDBB Items\nAWB# : " + awb);


        lbtotalpaid=(TextView) findViewById(R.id.lbtotalpaid);
        // Starts from the total already held in Module.tot_item_value; the adapter adds or
        // subtracts item values on each toggle.
        lbtotalpaid.setText("Total Paid : Rp " + dFormat.format(Module.tot_item_value));



        // Cleared once read; kirim writes the AWB back into it when the user confirms the
        // submission.
        Module.awb_dr_temp="";
    }

    public void back(View view){
        finish();
    }

    /**
     * Runs off the UI thread because post_url blocks until a reply arrives. Items are posted in
     * list order; the reply to the first item and the numbers of failed items decide the single
     * message shown at the end.
     */
    public class save_cdbb_items implements Runnable {
        /**
         * Comma-separated item numbers whose reply was neither SUCCESS nor ALREADY; this field
         * hides the activity field of the same name inside the runnable.
         */
        String hasilx="";
        /**
         * Set only from the first item's reply, and only when that reply is SUCCESS or ALREADY.
         */
        String hasil="";

        public void run() {
            for (int i=0;i < Module.list_cdbb_items.size();i++){
                String item_no=Module.list_cdbb_items.get(i).get("items_no");
                String order_id=Module.list_cdbb_items.get(i).get("order_id");
                final String is_checked=Module.list_cdbb_items.get(i).get("is_checked");

                // Payload order is user id, AWB, UPDATE_ITEM, item number, order id and checked
                // flag; post_siera_service joins the values in exactly this order.
                List<String> list = new ArrayList<String>();
                list.add(Module.user_id_login);
                list.add(awb);
                list.add("UPDATE_ITEM");
                list.add(item_no);
                list.add(order_id);
                list.add(is_checked);

                // Checked before each item. Without a network, the progress dialog is dismissed
                // and the run ends with no message, and items already sent stay sent.
                if (!is_NetworkAvailable()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Module.bar_module.dismiss();
                        }
                    });
                    return;
                }

                String http_hasil=post_siera_service("send_items_cdbb",list);
                // && binds tighter than ||, so this is (i==0 && ALREADY) || (i==0 && SUCCESS).
                // Later items that reply SUCCESS or ALREADY match neither branch, while a failed
                // reply at any index, including the first, is added to the failure list.
                if (i==0 && http_hasil.equals("ALREADY") || i==0 && http_hasil.equals("SUCCESS") ){
                    hasil=http_hasil;
                }else if (!http_hasil.equals("SUCCESS") && !http_hasil.equals("ALREADY")){
                    if (hasilx.equals("")) {
                        hasilx = item_no;
                    }else{
                        hasilx += ", " + item_no;
                    }

                }
            }

            // Order of outcomes: an ALREADY reply to the first item wins even over later failures,
            // then any failure list, and otherwise the success dialog.
            runOnUiThread(new Runnable() {
                public void run() {
                    Module.bar_module.dismiss();

                    if (hasil.equals("ALREADY")){
                        Module.try_toast(getApplicationContext(),"Data item CDBB untuk AWB# " + awb + " sudah di-submit sebelumnya", Toast.LENGTH_LONG);
                    }else if (!hasilx.equals("")) {
                        // Failed items A1 and B2 give the text "Data Items = " followed by "A1,
                        // B2" on the next line and the retry request below.
                        hasilx="Data Items = \n" + hasilx + "\ntidak bisa diupdate ke server, mohon coba lagi";
                        Module.try_toast(getApplicationContext(),hasilx, Toast.LENGTH_LONG);
                    }else{
                        final Dialog dialogpesan = new Dialog(PengirimanKonfirmasi_ItemCDBB.this);
                        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogpesan.setContentView(R.layout.layout_dialog_message);
                        dialogpesan.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
                        dialogpesan.setCancelable(false);
                        dialogpesan.setCanceledOnTouchOutside(false);

                        TextView judul_pesan=(TextView) dialogpesan.findViewById(R.id.judul_pesan);
                        judul_pesan.setText("Submit Item CDBB");

                        TextView isi_pesan=(TextView) dialogpesan.findViewById(R.id.isi_pesan);
                        isi_pesan.setText("Update shipment items success.");

                        Button btn1=(Button) dialogpesan.findViewById(R.id.btn1);
                        btn1.setText("OK");
                        btn1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dialogpesan.dismiss();
                                // Result code 2027 is set only on this success path, just before
                                // the screen closes.
                                setResult(2027);
                                PengirimanKonfirmasi_ItemCDBB.this.finish();
                            }
                        });

                        Button btn2=(Button) dialogpesan.findViewById(R.id.btn2);
                        btn2.setVisibility(View.GONE);

                        dialogpesan.show();
                    }
                }
            });
        }
    }


    /**
     * Static adapter, so it reaches the total label and the formatter only through the static
     * fields. Each row shows one item map as a checkbox with the item number, plus description and
     * value lines. Toggling a row rewrites that map's is_checked value and adjusts
     * Module.tot_item_value.
     */
    public static class adapter_cdbb_list extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_cdbb_list(Context context, ArrayList<HashMap<String, String>> values){
            this.context = context;
            this.values = values;
        }
        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String item_awb=values.get(position).get("awb");
            final String items_no=values.get(position).get("items_no");
            final String order_id=values.get(position).get("order_id");
            final String items_desc=values.get(position).get("items_desc");
            final String items_value=values.get(position).get("items_value");

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is ignored, so each row's
            // listener captures its own position.
            View rowView = inflater.inflate(R.layout.row_list_cdbb_items, parent, false);


            CheckBox cborder_id = (CheckBox) rowView.findViewById(R.id.cborder_id);
            // Only the exact value "Y" shows as checked; any other value shows unchecked.
            cborder_id.setChecked(values.get(position).get("is_checked").equals("Y"));
            cborder_id.setText(items_no);
            cborder_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb=(CheckBox) view;
                    double items_valuex=0;

                    if (cb.isChecked()){
                        values.get(position).put("is_checked", "Y");
                        try {
                            // Parsing strips "Rp" and commas, e.g. "Rp 150,000" becomes " 150000",
                            // which trims to 150000.0 and is added. If parsing fails, the flag
                            // still flips but the total is left unchanged.
                            items_valuex = Double.valueOf(values.get(position).get("items_value").replace("Rp", "").replace(",", "").trim());
                            Module.tot_item_value+=items_valuex;
                        }catch (NumberFormatException e){

                        }
                    }else {
                        // Unchecking subtracts the same parsed amount, so checking and then
                        // unchecking a row returns the total to its earlier value.
                        values.get(position).put("is_checked", "N");
                        try {
                            items_valuex = Double.valueOf(values.get(position).get("items_value").replace("Rp", "").replace(",", "").trim());
                            Module.tot_item_value-=items_valuex;
                        } catch (NumberFormatException e) {

                        }
                    }

                    // Updates the label bound by the most recent onCreate through the static
                    // field.
                    lbtotalpaid.setText("Total Paid : Rp " + dFormat.format(Module.tot_item_value));

                }
            });

            TextView lbdesc = (TextView) rowView.findViewById(R.id.lbdesc);
            lbdesc.setText(items_desc);

            TextView lbitemval = (TextView) rowView.findViewById(R.id.lbitemval);
            lbitemval.setText(items_value);

            return rowView;
        }

    }


    /**
     * Returns true whenever the system reports an active network object; the connected state of
     * that network is not examined.
     */
    public boolean is_NetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    /**
     * Builds an encrypted f1/f2 form around the values, posts it with the service name, and maps
     * error texts to fixed messages. Any other reply is decrypted, and the save runnable compares
     * the decrypted text with SUCCESS and ALREADY.
     */
    public String post_siera_service(String service_name,List<String> isi_value){
        // values are joined with the "x^_^x" separator
        String isi_value_as_string="";
        int jum=isi_value.size();
        for (int i=0; i < jum; i++) {
            // ["u1","A"] builds "x^_^xu1x^_^xA". The leading five-character separator is then cut
            // off, leaving "u1x^_^xA". An empty list leaves an empty string, on which
            // substring(0,5) throws.
            isi_value_as_string+="x^_^x"+isi_value.get(i);
        }
        if (isi_value_as_string.substring(0,5).equals("x^_^x")){
            isi_value_as_string=isi_value_as_string.substring(5);
        }

        TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String unik_id="";
        try {
            // If get_unik_id throws, the id stays empty.
            unik_id = get_unik_id();
        }catch(Exception ex){

        }

        // The device id goes first, then "^", then the joined values.
        String f1x=unik_id + "^" + isi_value_as_string;

        String f1= AES.encrypt(f1x, "YOUR_AES_KEY_16B");
        // f2 carries the length of the encrypted f1 as decimal text followed by the device id,
        // e.g. a 64-character f1 with id "a" encrypts "64a".
        String f2x=f1.length()+"";
        String f2= AES.encrypt(f2x+unik_id, "YOUR_AES_KEY_16B");

        List<String> nama_field_list = new ArrayList<String>();
        List<String> isi_value_list= new ArrayList<String>();

        nama_field_list.add("nama_service");
        isi_value_list.add(service_name);

        nama_field_list.add("f1");
        isi_value_list.add(f1);

        nama_field_list.add("f2");
        isi_value_list.add(f2);

        // Posts three form fields: nama_service, f1 and f2.
        String hasil_http= post_url(Module.url_siera_service, nama_field_list, isi_value_list);
        // The checks run in order: null, then any reply containing "Error" (including post_url's
        // own "Error Sending Data"), then "Could not connect". Only a reply that passes all three
        // is decrypted.
        if (hasil_http==null) {
            return "Error Sending Data !";
        }else if (hasil_http.contains("Error")) {
            return "Error Sending Data !";
        }else if (hasil_http.contains("Could not connect")) {
            return "Error Sending Data. Could not connect to remote server !";
        }else{
            return AES.decrypt(hasil_http, "YOUR_AES_KEY_16B");

        }
    }

    /**
     * Blocks until a reply exists. At API level 22 (LOLLIPOP_MR1) or below, it queues a Volley
     * request and polls for the listener's result. Above that level, it posts synchronously with
     * Apache HttpClient. Volley delivers its callbacks on the main thread, so this path needs a
     * caller off that thread, as in save_cdbb_items.
     */
    public String post_url(String link_url, final List<String> nama_field, final List<String> isi_value){
        String isi_loop="";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Volley: poll until a response or an error has been stored in hasilx
            hasilx="";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest sr = new StringRequest(Request.Method.POST, link_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String temResponse) {
                        hasilx = temResponse;
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("Error [" + error + "]");
                                hasilx = "Error Sending Data";
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        int jum=nama_field.size();
                        for (int i=0; i < jum; i++) {
                            params.put(nama_field.get(i),isi_value.get(i));
                        }

                        return params;
                    }
                };

                requestQueue.add(sr);
            // Sleeps 200 ms between checks, with no time limit, until a listener has stored a
            // response or the error text.
            do {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isi_loop = hasilx;

            } while (isi_loop=="");
            // Each call creates its own queue and stops it once the answer is in.
            requestQueue.stop();

        }else {
            String result = "";
            try {
                // Sends the fields form-encoded as UTF-8 and waits on execute for the response.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(link_url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                int jum=nama_field.size();
                for (int i=0; i < jum; i++) {
                    nameValuePairs.add(new BasicNameValuePair(nama_field.get(i), isi_value.get(i)));
                }
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                // A response without an entity leaves the result empty.
                if (entity != null) {
                    result = EntityUtils.toString(entity);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes "Error Sending Data", which post_siera_service catches
                // through its "Error" check.
                result = "Error Sending Data";
            }
            isi_loop=result;
        }
        return isi_loop;
    }


    /**
     * Returns the telephony device id, cut to at most 16 characters, or "a" when the result is
     * empty.
     */
    public String get_unik_id(){
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String tmPhone = "";
        try {
            tmPhone = tm.getLine1Number();
        }catch(Exception ex){

        }

        String tmDevice="";
        try {
            tmDevice = tm.getDeviceId();
        } catch (Exception e) {
            // If reading the device id throws, the hashCode of the joined build strings is used as
            // decimal text with its minus sign removed, e.g. -12345 becomes 12345.
            tmDevice = "" + (Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.USER + Build.getRadioVersion()).hashCode();
            tmDevice = tmDevice.replaceAll("-", "");
        }

        if (tmDevice.length()>16){
            tmDevice=tmDevice.substring(0,16);
        }

        String deviceId="";

        deviceId=tmDevice;
        if (deviceId.isEmpty()){
            deviceId="a";
        }

        return deviceId;
    }






    /**
     * Counts checked items as received and all others as returned, lists their descriptions, and
     * asks for confirmation. Yes restores the AWB to Module, shows the progress dialog and starts
     * save_cdbb_items on a new thread.
     */
    public void kirim(View view){
        String items_diterima="";
        int jum_items_diterima=0;
        String items_diretur="";
        int jum_items_diretur=0;

        for (int i=0;i< Module.list_cdbb_items.size();i++) {
            if (Module.list_cdbb_items.get(i).get("is_checked").equals("Y")) {
                jum_items_diterima+=1;
                items_diterima+="\n" + Module.list_cdbb_items.get(i).get("items_desc");
            }else{
                items_diretur+="\n" + Module.list_cdbb_items.get(i).get("items_desc");
            }
        }

        // Returned is the total minus received, e.g. 5 items with 3 checked gives 2 returned.
        jum_items_diretur=Module.list_cdbb_items.size() - jum_items_diterima;
        String isi_items="Item diterima = "+ String.valueOf(jum_items_diterima) + items_diterima + "\n\n" + "Item diretur : "  +String.valueOf(jum_items_diretur) + items_diretur ;


        final Dialog dialogpesan = new Dialog(this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.layout_dialog_message);
        dialogpesan.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView judul_pesan=(TextView) dialogpesan.findViewById(R.id.judul_pesan);
        judul_pesan.setText("Submit Data Item CDBB");

        TextView isi_pesan=(TextView) dialogpesan.findViewById(R.id.isi_pesan);
        isi_pesan.setText(isi_items + "\n\nProses pengiriman dilanjutkan ?\n\nCatatan : Data yang sudah di submit tidak bisa di edit kembali." + "");

        Button btn2=(Button) dialogpesan.findViewById(R.id.btn2);
        btn2.setText("No");
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogpesan.dismiss();
            }
        });

        Button btn1=(Button) dialogpesan.findViewById(R.id.btn1);
        btn1.setText("Yes");
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogpesan.dismiss();
                Module.awb_dr_temp=awb;

                // Kept in Module.bar_module; both exits of save_cdbb_items dismiss it on the UI
                // thread.
                Module.bar_module = new ProgressDialog(PengirimanKonfirmasi_ItemCDBB.this);
                Module.bar_module.setCanceledOnTouchOutside(false);
                Module.bar_module.setTitle("Saving Items CDBB");
                Module.bar_module.setMessage("Please Wait...");
                Module.bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                Module.bar_module.show();


                Runnable runnable = new save_cdbb_items();
                Thread mythread = new Thread(runnable);
                mythread.start();

            }
        });

        dialogpesan.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen's result code 200 is passed back with its data, and this screen closes as
        // well.
        if (resultCode==200) {
            setResult(200, data);
            finish();
        }
    }

}
