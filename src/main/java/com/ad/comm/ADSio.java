/*
 * Joins a caller's input and output streams into the reader link. send writes and flushes one
 * whole array and reports an IOException as false. open starts a daemon thread that reads up to
 * 1024 bytes at a time and passes a copy of each chunk to the listener until the stream ends or
 * fails.
 */
package com.ad.comm;

import com.ad.utils.ConverterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * The byte link to a reader, over the streams of a socket or serial port that the caller opened.
 */
public class ADSio
{
    private final InputStream m_In;
    private final OutputStream m_Out;

    public ADSio(InputStream in, OutputStream out)
    {
        m_In = in;
        m_Out = out;
    }

    /// 发送数据，失败时返回false
    public boolean send(byte[] data)
    {
        try
        {
            m_Out.write(data);
            m_Out.flush();
            return true;
        }
        catch (IOException ex)
        {
            System.out.println(ex.toString());
            return false;
        }
    }

    /// 启动接收线程，每次读到的数据交给listener，直到流结束
    public void open(Consumer<ByteEventArg> listener)
    {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            try
            {
                int n;
                // read gives -1 at end of stream, which ends the loop and the thread; a chunk can
                // hold part of a frame or several frames.
                while ((n = m_In.read(buf)) > 0)
                {
                    // buf is reused by the next read, hence the copy.
                    listener.accept(new ByteEventArg(ConverterUtil.GetData(buf, 0, n)));
                }
            }
            catch (IOException ex)
            {
                System.out.println(ex.toString());
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
