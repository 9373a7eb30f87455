package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Pages the back-end stand-in makes itself: the shared track page (drive.html?shareKey=) and the
 * users' avatar pictures. The task pages are plain files under stubs/server/web/.
 */
class Pages {

    static String drivePage(JsonObject track) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>我的行程</title><style>body{font-family:sans-serif;margin:16px;color:#333}")
                .append("h1{font-size:20px;color:#67bc78}td{padding:4px 8px}svg{background:#f4f7f4;border:1px solid #ddd}</style>")
                .append("</head><body>");
        if (track == null) {
            return sb.append("<h1>行程不存在</h1><p>分享链接已失效。</p></body></html>").toString();
        }
        sb.append("<h1>").append(esc(Api.s(track, "startPoi"))).append(" → ").append(esc(Api.s(track, "endPoi"))).append("</h1>")
                .append("<table>")
                .append(row("出发时间", Api.s(track, "startTime")))
                .append(row("到达时间", Api.s(track, "endTime")))
                .append(row("里程", Api.s(track, "totalMile") + " km"))
                .append(row("驾驶评分", Api.s(track, "score") + " 分"))
                .append(row("急加速 / 急刹车 / 急转弯", Api.s(track, "acNum") + " / " + Api.s(track, "brNum") + " / " + Api.s(track, "swNum")))
                .append("</table>");
        JsonArray points = track.getAsJsonArray("points");
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (JsonElement e : points) {
            double lat = e.getAsJsonArray().get(0).getAsDouble();
            double lng = e.getAsJsonArray().get(1).getAsDouble();
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng);
            maxLng = Math.max(maxLng, lng);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
        StringBuilder line = new StringBuilder();
        for (JsonElement e : points) {
            double x = 20 + 260 * (e.getAsJsonArray().get(1).getAsDouble() - minLng) / span;
            double y = 280 - 260 * (e.getAsJsonArray().get(0).getAsDouble() - minLat) / span;
            line.append(String.format(Locale.ROOT, "%.1f,%.1f ", x, y));
        }
        String[] ends = line.toString().trim().split(" ");
        sb.append("<svg width=\"300\" height=\"300\" viewBox=\"0 0 300 300\">")
                .append("<polyline fill=\"none\" stroke=\"#67bc78\" stroke-width=\"4\" points=\"").append(line.toString().trim()).append("\"/>")
                .append("<circle r=\"6\" fill=\"#2e7d32\" cx=\"").append(ends[0].split(",")[0]).append("\" cy=\"").append(ends[0].split(",")[1]).append("\"/>")
                .append("<circle r=\"6\" fill=\"#d32f2f\" cx=\"").append(ends[ends.length - 1].split(",")[0]).append("\" cy=\"")
                .append(ends[ends.length - 1].split(",")[1]).append("\"/></svg>");
        return sb.append("</body></html>").toString();
    }

    /** A plain square picture, its colour taken from the user id. */
    static byte[] avatar(String id) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((Math.abs(id.hashCode()) % 360) / 360f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String row(String label, String value) {
        return "<tr><td>" + esc(label) + "</td><td>" + esc(value) + "</td></tr>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
