import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreRecord
{
  private String data = "";

  private int series = 0;

  private String score = null;

  public String[] parts = new String[3];

  private static String remaining;

  private static String name;

  private static String email;

  private static String country;

  public ScoreRecord(String data, int series, String score)
  {
    this.data = data;
    this.series = series;
    this.score = score;
  }

  public ScoreRecord()
  {
  }

  public final int getSeries()
  {
    return series;
  }

  public static String getName()
  {
    return name;
  }

  public static String getEmail()
  {
    return email;
  }

  public static String getCountry()
  {
    return country;
  }

  public final String getScore()
  {
    return score;
  }

  public final byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    localDataOutputStream.writeUTF(data);
    localDataOutputStream.writeUTF(Integer.toString(series));
    localDataOutputStream.writeUTF(score);
    localByteArrayOutputStream.close();
    localDataOutputStream.close();
    byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
    return arrayOfByte;
  }

  public static ScoreRecord fromBytes(byte[] paramArrayOfByte)
    throws IOException
  {
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
    DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
    ScoreRecord localScoreRecord = new ScoreRecord();
    localScoreRecord.data = localDataInputStream.readUTF();
    localScoreRecord.series = Integer.parseInt(localDataInputStream.readUTF());
    localScoreRecord.score = localDataInputStream.readUTF();

    // data holds "name::email::country::"
    if ((localScoreRecord.data != null) && (localScoreRecord.data != ""))
    {
      remaining = localScoreRecord.data;

      int i = 0;
      while ((i < localScoreRecord.parts.length) && (remaining.indexOf("::") != -1))
      {
        localScoreRecord.parts[i] = remaining.substring(0, remaining.indexOf("::"));
        remaining = remaining.substring(remaining.indexOf("::") + 2);
        i++;
      }

      name = localScoreRecord.parts[0];
      email = localScoreRecord.parts[1];
      country = localScoreRecord.parts[2];
    }
    
    localByteArrayInputStream.close();
    localDataInputStream.close();

    return localScoreRecord;
  }
}
