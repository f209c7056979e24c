#!/usr/bin/env python3
# Stand-in for the capture server that EnforceLawHelper asks, not the real one (see README.md).
# python3 stubs/capture_server.py PORT CAMERA_ID...; prints the port it listens on.
import json, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

CAMERAS = sys.argv[2:]


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(camera):
    # 8x8, in a colour of the camera's own
    rows = (b'\0' + zlib.crc32(camera.encode()).to_bytes(4, 'big')[1:] * 8) * 8
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 8, 8, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)  # absolute when it comes through a proxy setting
        if url.path.endswith('/manualCapture'):
            camera = parse_qs(url.query).get('cameraIndexCode', [''])[0]
            body = json.dumps({'code': '0', 'data': {'picUrl': 'http://%s/pic/%s' % (self.headers['Host'], camera)}}
                              if camera in CAMERAS else {'code': '1', 'msg': 'Unknown camera: ' + camera}).encode()
        elif url.path.startswith('/pic/') and url.path[5:] in CAMERAS:
            body = png(url.path[5:])
        else:
            return self.send_error(404)
        self.send_response(200)  # HTTP/1.0: the body ends when the connection closes
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
