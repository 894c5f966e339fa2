// Stand-in for an RFID reader device: it is not a reader and reads no tags. It answers the
// library's request frames over TCP on the loopback address so that the example can run.
//
//   java stubs/ReaderStandIn.java PORT [TAG...]     TAG: one 14-byte multi-tag record in hex

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ReaderStandIn
{
    private static byte[] m_Tags;
    private static final Map<Integer, byte[]> m_Stored = new HashMap<>();

    public static void main(String[] args) throws IOException
    {
        m_Tags = new byte[(args.length - 1) * 14];
        for (int t = 1; t < args.length; t++)
        {
            if (args[t].length() != 28)
                throw new IllegalArgumentException("a TAG is 14 bytes in hex: " + args[t]);
            for (int i = 0; i < 14; i++)
                m_Tags[(t - 1) * 14 + i] = (byte)Integer.parseInt(args[t].substring(i * 2, i * 2 + 2), 16);
        }

        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()))
        {
            System.out.println("reader stand-in listening on " + server.getLocalSocketAddress());
            while (true)
            {
                try (Socket socket = server.accept())
                {
                    serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                }
                catch (IOException ex)
                {
                    System.out.println(ex.toString());
                }
            }
        }
    }

    /// 每个请求帧回应一个帧，直到对方关闭
    private static void serve(DataInputStream in, OutputStream out) throws IOException
    {
        try
        {
            while (true)
            {
                if (in.readByte() != 0x7C)      /// 跳过包头之前的字节
                    continue;
                byte[] head = new byte[5];      /// 地址低、地址高、命令、类型、长度
                in.readFully(head);
                byte[] payload = new byte[head[4] & 0xFF];
                in.readFully(payload);
                in.readByte();                  /// 校验

                int code = head[2] & 0xFF;
                int type = head[3] & 0xFF;
                byte[] answer = payload;
                if (code == 0x11)
                    answer = m_Tags;
                else if (type == 0x31 || type == 0x21)
                    m_Stored.put(code, payload);
                else if (type == 0x32 || type == 0x22)
                    answer = m_Stored.getOrDefault(code, new byte[0]);
                int lengthByte = code == 0x11 ? answer.length / 14 : answer.length;

                byte[] reply = new byte[answer.length + 7];
                reply[0] = (byte)0xCC;
                System.arraycopy(head, 0, reply, 1, 4);
                reply[5] = (byte)lengthByte;
                System.arraycopy(answer, 0, reply, 6, answer.length);
                for (int i = 0; i < reply.length - 1; i++)
                    reply[reply.length - 1] ^= reply[i];
                out.write(reply);
                out.flush();
            }
        }
        catch (EOFException ex)
        {
            /// 对方关闭连接
        }
    }
}
