#!/usr/bin/env python3
"""Stand-ins for the two services that the app calls, on one port of this machine (the app's settings,
soap_url and update_url in strings.xml, point at http://localhost:8081/):

- the member sign-in SOAP service (a stand-in: a sign-in service is not rebuilt). AuthenticateUser answers
  an EUDID for the one account given on the command line, and an answer without EUDID for any other.
  SetToolkitLanguage records the language for the id and answers OK.
- the content update server (a replacement). GET /update answers the version that it was started with
  and the url of /toolkit.zip, which is zipped from the content folder on each request, each directory's
  entry before its files, as the app unpacks it.

Usage: python3 stubs/standin.py --user EMAIL --password PASSWORD [--version N] [--content DIR] [--port N]
"""
import argparse
import io
import json
import os
import sys
import uuid
import zipfile
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ENVELOPE = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
            '<soap:Body><{0}Response xmlns="http://services.example/webservices/Services"><{0}Result>{1}</{0}Result>'
            '</{0}Response></soap:Body></soap:Envelope>')


def content_zip(folder):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        for root, dirs, files in os.walk(folder):
            dirs.sort()
            path = os.path.relpath(root, folder).replace(os.sep, '/')
            if path != '.':
                z.writestr(path + '/', b'')
            for name in sorted(files):
                z.write(os.path.join(root, name), name if path == '.' else path + '/' + name)
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    languages = {}

    def answer(self, status, kind, body):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        body = ET.fromstring(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        text = lambda name: body.findtext('.//{*}' + name)
        if body.find('.//{*}AuthenticateUser') is not None:
            known = text('username') == args.user and text('password') == args.password
            result = '<EUDID>%s</EUDID>' % account_id if known else ''
            self.answer(200, 'text/xml; charset=utf-8', ENVELOPE.format('AuthenticateUser', result).encode())
        elif body.find('.//{*}SetToolkitLanguage') is not None:
            self.languages[text('escID')] = text('language')
            print('language of %s: %s' % (text('escID'), text('language')), file=sys.stderr)
            self.answer(200, 'text/xml; charset=utf-8', ENVELOPE.format('SetToolkitLanguage', 'OK').encode())
        else:
            self.answer(400, 'text/plain', b'Unknown SOAP call')

    def do_GET(self):
        if self.path == '/update':
            url = 'http://%s/toolkit.zip' % self.headers['Host']
            self.answer(200, 'application/json', json.dumps({'version': args.version, 'url': url}).encode())
        elif self.path == '/toolkit.zip':
            self.answer(200, 'application/zip', content_zip(args.content))
        else:
            self.answer(404, 'text/plain', b'Not found')


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description=__doc__.split('\n\n')[0])
    parser.add_argument('--user', required=True)
    parser.add_argument('--password', required=True)
    parser.add_argument('--version', type=int, default=1)
    parser.add_argument('--content', default=os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'toolkit'))
    parser.add_argument('--port', type=int, default=8081)
    args = parser.parse_args()
    account_id = str(uuid.uuid5(uuid.NAMESPACE_URL, args.user))
    print('stand-ins on http://localhost:%d/ for %s' % (args.port, args.user), file=sys.stderr)
    ThreadingHTTPServer(('localhost', args.port), Handler).serve_forever()
