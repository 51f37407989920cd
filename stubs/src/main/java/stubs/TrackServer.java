/*
 * Stand-in for the track server www.lapclock.example, on this machine: serves the cities
 * (/database/get_cities.php), the tracks of a city (/database/get_tracks.php?city=X) and the KML
 * files themselves (/tracks/<city>/<file>) from a folder of one subfolder per city. The emulator
 * reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Usage: TrackServer <folder> <port>
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TrackServer implements HttpHandler
{
    private final File folder;

    public TrackServer(File folder)
    {
        this.folder = folder;
    }

    public static HttpServer start(File folder, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TrackServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Track server on " + server.getAddress());
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        if (path.equals("/database/get_cities.php"))
            body = cities();
        else if (path.equals("/database/get_tracks.php") && query != null && query.startsWith("city="))
            body = tracks(URLDecoder.decode(query.substring(5), "UTF-8"));
        else if (path.startsWith("/tracks/"))
        {
            File file = new File(folder, path.substring(8));
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
                body = Files.readAllBytes(file.toPath());
        }
        if (body == null)
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] cities() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (File city : sorted(folder))
            if (city.isDirectory())
                sb.append("<city name=\"").append(city.getName()).append("\"/>\r\n");
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * One line per KML file of the city; the reader takes the first value as the track's name and
     * the ninth, file, as its path on this server.
     */
    private byte[] tracks(String city) throws IOException
    {
        File dir = new File(folder, city);
        if (!dir.isDirectory() || !dir.getParentFile().equals(folder))
            return null;
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        int id = 0;
        for (File kml : sorted(dir))
        {
            String name = kml.getName();
            if (!name.toLowerCase().endsWith(".kml"))
                continue;
            String text = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
            String file = "tracks/" + city + "/" + name;
            sb.append("<track name=\"").append(name.substring(0, name.length() - 4))
              .append("\" city=\"").append(city)
              .append("\" id=\"").append(++id)
              .append("\" placemarks=\"").append(text.split("<Placemark>", -1).length - 1)
              .append("\" bytes=\"").append(kml.length())
              .append("\" modified=\"").append(date.format(new Date(kml.lastModified())))
              .append("\" type=\"kml")
              .append("\" url=\"http://www.lapclock.example/").append(file)
              .append("\" file=\"").append(file).append("\"/>\r\n");
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static File[] sorted(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }
}
