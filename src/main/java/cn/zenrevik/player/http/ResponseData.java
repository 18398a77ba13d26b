/*
 * Carries the result of an HTTP request as public fields, plus text decoding that turns the body
 * bytes in data into a string only for a successful response.
 */
package cn.zenrevik.player.http;

import cn.zenrevik.player.util.StringDecoder;

import java.io.UnsupportedEncodingException;

public class ResponseData
{

    public boolean success;

    public int errorCode = 0;

    public long createTime = System.currentTimeMillis();

    /**
     * Field initializers run in order, so updateTime starts equal to createTime.
     */
    public long updateTime = createTime;

    public long elapsedTime = 0L;

    public String url = "";

    public String host = "";

    public String path = "";

    public String fileName = "";

    public long totalLength;

    public long receivedLength;

    public String contentType = "";

    public byte data[];

    public String charset = "";

    public boolean isSuccess()
    {
        return success;
    }

    public String getText()
    {
        return decodeText("UTF-8");
    }

    public String decodeText(String charset)
    {
        // Returns null for a failed response, a null body or any decoding error; an
        // UnsupportedEncodingException is printed first.
        if(!isSuccess())
            return null;
        if(data == null)
            return null;
        StringDecoder de = new StringDecoder();
        try
        {
            return de.decode(data, charset);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch(Throwable t)
        {
            return null;
        }
        return null;
    }
}
