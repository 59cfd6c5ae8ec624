package com.qualavel.sierra_mobile;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/*
 * Fetches a route between two points from a directions web service, for the courier history
 * polylines in Pengiriman and PickupKonfirmasiIRX. Both call it off the main thread.
 *
 * Request: GET url_directions?origin=LAT,LNG&destination=LAT,LNG&sensor=false&units=metric&mode=MODE
 *
 * Expected reply, XML (other elements are ignored; only the first route is read):
 *
 *   <DirectionsResponse>
 *     <route>
 *       <leg>
 *         <step>
 *           <start_location><lat>-6.2</lat><lng>106.8</lng></start_location>
 *           <end_location><lat>-6.3</lat><lng>106.9</lng></end_location>
 *         </step>
 *         ... more steps, each starting where the previous one ended ...
 *       </leg>
 *     </route>
 *   </DirectionsResponse>
 */
public class GMapV2Direction {

    // Tests point this at a local stand-in server.
    public static String url_directions = "https://maps.googleapis.com/maps/api/directions/xml";

    /** The parsed reply, or null when the request or the parsing fails. */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        HttpURLConnection connection = null;
        try {
            String url = url_directions
                    + "?origin=" + start.latitude + "," + start.longitude
                    + "&destination=" + end.latitude + "," + end.longitude
                    + "&sensor=false&units=metric&mode=" + mode;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The first route's points: the start of its first step, then the end of every step. Empty,
     * never null, when the document is null or holds no usable step.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (doc == null) {
            return points;
        }
        try {
            Node route = doc.getElementsByTagName("route").item(0);
            if (!(route instanceof Element)) {
                return points;
            }
            NodeList steps = ((Element) route).getElementsByTagName("step");
            for (int i = 0; i < steps.getLength(); i++) {
                Element step = (Element) steps.item(i);
                if (i == 0) {
                    points.add(readLocation(step, "start_location"));
                }
                points.add(readLocation(step, "end_location"));
            }
        } catch (Exception e) {
            // a malformed step ends the list; the points read so far are kept
        }
        return points;
    }

    private LatLng readLocation(Element step, String name) {
        Element location = (Element) step.getElementsByTagName(name).item(0);
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim());
        return new LatLng(lat, lng);
    }
}
