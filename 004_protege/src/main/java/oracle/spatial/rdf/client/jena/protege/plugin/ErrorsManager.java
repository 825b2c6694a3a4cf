/*
 * Turns a database connection error string into the text after its last colon, and keeps the most
 * recent result for getLastError.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

@SuppressWarnings("nls")
public class ErrorsManager
{
  private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

  private String m_lastError = null;

  public String getErrorDatabaseConnection(String szError)
    {
      String szMethod = "getErrorDatabaseConnection()";
      m_logger.log(szMethod, "Started");

      char vcGold = ':';
      char vcTemp = ' ';
      int iPlace = 0;

      try
        {
          // Null input and strings shorter than 10 characters give "Unknown Error".
          if (szError == null || szError.length() < 10)
            {
              m_logger.log(szMethod, "Finished");
              return "Unknown Error";
            }

          // Find the text after the last ':'
          for (int iCount = (szError.length() - 1); iCount > 0; iCount--)
            {
              vcTemp = szError.charAt(iCount);
              if (vcTemp == vcGold)
                {
                  // iPlace points just past the colon, and setting iCount to -1 ends the scan. The
                  // scan stops before index 0, so a colon found only at index 0 leaves iPlace at 0
                  // and gives "Unknown Error".
                  iPlace = iCount + 1;
                  iCount = -1;
                }
            }

          if (iPlace == 0)
            {
              m_logger.log(szMethod, "Finished");
              return "Unknown Error";
            }
        }
      catch (Exception ex)
        {
          m_logger.log(szMethod, "Finished");
          m_logger.error(szMethod, ex);
          return "Unknown Error";
        }

      m_logger.log(szMethod, "Finished");

      // For example, "ORA-1: conn refused" gives " conn refused" with its leading space. A
      // trailing colon gives an empty string.
      return szError.substring(iPlace, szError.length());
    }

  public void updateLastErrorMessage(String szError)
    {
      // Stores the extracted text, not the raw error string.
      m_lastError = getErrorDatabaseConnection(szError);
    }

  public String getLastError()
    {
      return m_lastError;
    }
}
