// Stand-in for the webcam's upload server: on loopback only, it saves the body of each POST to
// /upload as the next numbered file in a folder and answers 200 "OK".
// Usage: java -cp target/classes UploadServer PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UploadServer
{
    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, final File folder) throws IOException
    {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                if (exchange.getRequestMethod().equals("POST")) {
                    Files.copy(exchange.getRequestBody(), new File(folder, "" + (folder.list().length + 1)).toPath());
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(405, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
