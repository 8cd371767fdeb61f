package app.http;

import java.io.IOException;

import connection.Connection;
import stream.RequestSink;
import stream.ResponseBody;

import network.Request;
import network.Response;

/**
 * Encodes HTTP requests and decodes HTTP responses.
 */
public interface HttpCodec {
  /**
   * Returns a sink for writing the request body; contentLength is the byte count the caller
   * declares for it.
   */
  RequestSink createRequestBody(Request request, long contentLength) throws IOException;

  /**
   * Writes the headers of the given {@link Request}.
   */
  void writeRequestHeaders(Request request) throws IOException;

  /**
   * Flushes the request.
   */
  void flushRequest() throws IOException;

  /**
   * Flushes and finishes the request.
   */
  void finishRequest() throws IOException;

  /**
   * Reads the response headers and returns a builder for the response.
   */
  Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

  /**
   * Returns a stream that reads the body of the given response.
   */
  ResponseBody openResponseBody(Response response) throws IOException;

  /**
   * Returns the response body length as this codec reports it for the given response.
   */
  long reportedContentLength(Response response) throws IOException;

  /**
   * Returns the connection that carries these bytes.
   */
  Connection getConnection();

  /**
   * Cancel this stream.
   */
  void cancel();
}
