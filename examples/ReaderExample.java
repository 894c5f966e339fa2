// Sets and reads back a Phychips reader's base parameters.
//
//   java -cp target/classes examples/ReaderExample.java HOST PORT

import com.ad.comm.ADSio;
import com.ad.rfid.phychips.PhychipsBaseParameters;
import com.ad.rfid.phychips.PhychipsCommand;
import com.ad.rfid.phychips.PhychipsRcp;

import java.net.Socket;
import java.util.Arrays;

public class ReaderExample
{
    public static void main(String[] args) throws Exception
    {
        // args[0] is the host and args[1] the port; the socket, and with it both streams, closes
        // when the block ends.
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1])))
        {
            PhychipsRcp rcp = new PhychipsRcp();
            // This is set before setSio, because setSio starts the reading thread at once and
            // parseMsgRspType drops frames while no listener is set; the lambda then runs on that
            // thread.
            rcp.setProtocolListener(e -> {
                byte[] frame = e.getData();
                StringBuilder hex = new StringBuilder("reply:");
                for (byte b : frame)
                    hex.append(String.format(" %02X", b));
                System.out.println(hex);

                if (frame[PhychipsRcp.INDEX_CODE] == PhychipsRcp.RCP_CMD_AD_CUSTOM && frame[PhychipsRcp.INDEX_TYPE] == PhychipsRcp.RCP_MSG_GET)
                {
                    PhychipsBaseParameters para = new PhychipsBaseParameters(
                            Arrays.copyOfRange(frame, PhychipsRcp.INDEX_PAYLOAD, frame.length - 1));
                    System.out.println("WorkMode " + para.WorkMode + ", OutMode " + para.OutMode
                            + ", ReadInterval " + para.ReadInterval + ", Beep " + para.Beep);
                }
            });
            rcp.setSio(new ADSio(socket.getInputStream(), socket.getOutputStream()));

            PhychipsCommand.SetConfig(rcp, new PhychipsBaseParameters().ToArray());
            PhychipsCommand.GetConfig(rcp);
            socket.shutdownOutput();        // the reader answers both, then ends the link
            // The reading thread is a daemon, so without this pause main could close the socket
            // and exit before the replies are printed.
            Thread.sleep(500);
        }
    }
}
