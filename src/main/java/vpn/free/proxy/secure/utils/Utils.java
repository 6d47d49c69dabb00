/*
 * Collects static helpers for network and ping checks, stream reading, choosing a server by ping,
 * and looking up signal colors and flag drawables. Server choice reads App.mServerList and the VIP
 * flag from App.getSp(). The time-left helpers combine the stored VPN start time and restart
 * interval with the current clock. The ping helper runs the system ping binary and waits for its
 * output, so it blocks the calling thread.
 */
package vpn.free.proxy.secure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Server;

public class Utils {
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, otherwise whether that network is
        // connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static String inputStreamToString(InputStream is) {
        try {
            // Sizes the buffer from available() and reads until the end of the stream, which
            // available() may not reach. The bytes are decoded with the platform default charset.
            // Returns null on IOException.
            int size = is.available();

            // At least 1024 bytes, so a stream that reports 0 available still reads in useful
            // chunks.
            byte[] buffer = new byte[Math.max(size, 1024)];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int read; (read = is.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, read);
            }

            return new String(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the lowest-ping server under 1000, or null if no server qualifies. Skips VIP servers
     * for non-VIP users and free servers for VIP users, servers with no ping, and the server whose
     * id matches currentServer. On a tie the first server found is kept.
     */
    public static Server getBestServerByPing(Server currentServer) {
        // A server is taken only when bestPing > currenPing, so a ping of exactly 1000 never
        // qualifies. For example, pings 300, 150, 150 select the second server.
        int bestPing = 1000;
        int  currenPing = 1001;
        Server bestServer = null;

        for (Server s : App.mServerList) {
            // Types other than TYPE_VIP and TYPE_FREE pass for both VIP and non-VIP users.
            if ((!App.getSp().isVIPEnable() && s.getType() == Server.TYPE_VIP) || (App.getSp().isVIPEnable() && s.getType() == Server.TYPE_FREE)) {
                continue;
            }
            if (s.getPingTime() == null) {
                continue;
            }

            // Excludes the server the caller is already on, so the result is a different one.
            if (currentServer != null && currentServer.getOpenvpn_servers_id() == s.getOpenvpn_servers_id()) {
                continue;
            }

            try {
                currenPing = Integer.parseInt(s.getPingTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("this", s.getCountry() + ":" + currenPing);
            if (bestPing > currenPing) {
                bestServer = s;
                bestPing = currenPing;
            }
        }
        return bestServer;
    }


    public static int getColorBySignalStrongPercent(int percent, Context context) {
        //move red color if strong more 250
        try {
            // Red is the result for negative values and values above 250. Values from 0 to 100
            // give green1 and values from 101 to 250 give yelow, so 180 yields yelow.
            int color = context.getResources().getColor(R.color.red3);
            if (percent >= 0 && percent <= 100)
                color = context.getResources().getColor(R.color.green1);
            if (percent > 100 && percent <= 250)
                color = context.getResources().getColor(R.color.yelow);
            return color;
        } catch (Exception e) {
            // Returns 0 when a color resource cannot be resolved.
            return 0;
        }
    }


    public static int getFlagByServerName(String name, Context context) {
        // Lowercases the name and replaces spaces with underscores, so "United States" looks up
        // ic_servers_united_states. getIdentifier returns 0 when no such drawable exists.
        return context.getResources().getIdentifier("ic_servers_" + name.toLowerCase().replace(" ", "_"), "drawable", context.getPackageName());
    }

    /**
     * Appends \n after every line, so input line endings become \n and a non-empty result ends
     * with one. On IOException it returns what was read so far. It always closes the stream.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String ping(String url) {
        try {
            // -c 1 sends a single echo request, and -w 2 limits the run to two seconds.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 2 " + url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();

            // read blocks until the process writes or exits, and the -w limit bounds that wait.
            while ((i = reader.read(buffer)) > 0) {
                output.append(buffer, 0, i);
            }

            reader.close();

            String str_ping = null;

            // Captures up to five digits after time=, so time=23.4 ms yields "23" and the fraction
            // is dropped. Without a reply line the result is null.
            Pattern pattern = Pattern.compile("time=(\\d{0,5})");
            Matcher matcher = pattern.matcher(output.toString());

            if (matcher.find()) {
                str_ping = matcher.group(1);
            }

            return str_ping;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only reached on IOException.
        return null;
    }


    /**
     * s must take two integer arguments, hours then minutes. Remaining time is start + interval -
     * now, so 3,723,000 ms gives hours 1 and minutes 62 - 60 = 2, which "%02d:%02d" turns into
     * 01:02. Seconds are dropped.
     */
    public static String getTimeToDisconnect(String s) {
        long millisUntilFinished = App.getSp().getTimeStartVPN() + App.getSp().getTimeReStartVPN() - Calendar.getInstance().getTimeInMillis();

        return String.format(s,
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
        );
    }

    /**
     * Returns the same remaining time as getTimeToDisconnect, in milliseconds and boxed. It
     * becomes negative once the end time has passed.
     */
    public static Long getTimeToLong() {
        return App.getSp().getTimeStartVPN() + App.getSp().getTimeReStartVPN() - Calendar.getInstance().getTimeInMillis();
    }
}
