#!/usr/bin/env python3
"""Stand-in for the app's server (the API at api_url and the web pages at app_url).

Start: python3 stubs/server/server.py
It listens on the host and port of the api_url string resource, loads its seed data from
data.json beside it and keeps all state in memory. Every call is a GET, or a POST with its
parameters as a form body (user/login and user/reg, which carry a password), answered
{"result": true|false, "data": ...}; on false, data is the message the app shows.
The SMS a call would send goes to a phone inbox: GET /stub/inbox?mobile=NNN.
Paths under img/ are PNGs from img/; any other path is a small web page.
"""
import html
import json
import os
import random
import secrets
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, '../../src/main/res/values/strings.xml')

BASE = next(s.text.strip() for s in ET.parse(STRINGS).getroot().iter('string')
            if s.get('name') == 'api_url')
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
USERS = DATA['users']
INBOX = {}   # mobile -> the last code texted to that phone
CODES = {}   # mobile -> the code the server waits for
LOCK = threading.Lock()

INTERNAL = ('pool', 'userid', 'kind', 'typeid', 'url')  # data.json keys the app is not sent
PAGES = {'user/ruzhu': '师傅入驻', 'mself/bailmoney': '保证金', 'mself/renzheng': '认证信息',
         'mself/shop': '我的店铺', 'mapp/news': '行业资讯', 'mtask/index': '任务大厅',
         'mtask/bidlist': '我的报价'}


def by_mobile(mobile):
    return next((u for u in USERS if u['mobile'] == mobile), None)


def login_info(user):
    return {'userid': user['userid'], 'mobile': user['mobile'], 'secret': user['secret']}


def absolute(row):
    """A row as sent: without the internal keys, its url made absolute on the server's address."""
    return dict({k: v for k, v in row.items() if k not in INTERNAL}, url=BASE + row['url'])


def send_code(q, user):
    mobile = q.get('mobile', '')
    taken = by_mobile(mobile) is not None
    if q.get('type') == 'register' and taken:
        return False, '该手机号已注册'
    if q.get('type') == 'reset' and not taken:
        return False, '该手机号未注册'
    code = '%06d' % random.randrange(1000000)
    INBOX[mobile] = CODES[mobile] = code
    return True, '短信验证码已经发送'


def inbox(q, user):
    code = INBOX.get(q.get('mobile', ''))
    return (True, code) if code else (False, '没有短信')


def reg(q, user):
    mobile = q.get('mobile', '')
    if not CODES.get(mobile) or CODES[mobile] != q.get('code'):
        return False, '验证码错误'
    found = by_mobile(mobile)
    if q.get('type') == 'register':
        if found:
            return False, '该手机号已注册'
        found = {'userid': str(len(USERS) + 1), 'mobile': mobile, 'secret': secrets.token_hex(8),
                 'nickname': '师傅' + mobile[-4:], 'headimg': 'img/head.png', 'is_rz': '0'}
        USERS.append(found)
    elif not found:
        return False, '该手机号未注册'
    found['pwd'] = q.get('pwd', '')
    del CODES[mobile]
    return True, login_info(found)


def login(q, user):
    found = by_mobile(q.get('mobile', ''))
    if not found:
        return False, '该手机号未注册'
    if found['pwd'] != q.get('pwd'):
        return False, '密码错误'
    found['registration_id'] = q.get('registration_id', '')
    return True, login_info(found)


def mself_index(q, user):
    return True, {k: user[k] for k in ('mobile', 'headimg', 'nickname', 'is_rz')}


def missions(pool):
    return lambda q, user: (True, [absolute(m) for m in DATA['missions']
                                   if pool is None or m['pool'] == pool])


def orders(kind):
    def call(q, user):
        typeid = q.get('typeid')
        return True, [absolute(o) for o in DATA['orders'] if o['userid'] == user['userid']
                      and (kind is None or o['kind'] == kind)
                      and (typeid is None or o['typeid'] == typeid)]
    return call


# path -> (needs the user of the request's headers, call)
CALLS = {
    'user/send_code': (False, send_code),
    'stub/inbox': (False, inbox),
    'user/reg': (False, reg),
    'user/login': (False, login),
    'mself/index': (True, mself_index),
    'mapp/getbanner': (False, lambda q, user: (True, [absolute(b) for b in DATA['banners']])),
    'mapp/getmission': (False, missions(None)),
    'mapp/getmission_1': (False, missions('1')),
    'mapp/getmission_2': (False, missions('2')),
    'mapp/getmission_3': (False, missions('3')),
    'mapp/myorders': (True, orders(None)),
    'mapp/qiangdans': (True, orders('qiangdan')),
    'mapp/jingjias': (True, orders('jingjia')),
    'mapp/guyongs': (True, orders('guyong')),
    'mapp/version': (False, lambda q, user: (True, DATA['version'])),
}


def page(path):
    """A web page: (status, title, body html)."""
    if path.startswith('mapp/order_detail/'):
        oid = path.rsplit('/', 1)[1]
        row = next((r for r in DATA['orders'] + DATA['missions'] if r['id'] == oid), None)
        if row is None:
            return 404, '订单不存在', ''
        items = ''.join('<li>%s: %s</li>' % (html.escape(k), html.escape(str(v)))
                        for k, v in row.items() if k not in INTERNAL)
        return 200, '订单详情 %s' % oid, '<ul>%s</ul>' % items
    return 200, PAGES.get(path, path), ''


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        self.do_GET(body if self.headers.get_content_type() == 'application/x-www-form-urlencoded' else '')

    def do_GET(self, body=''):
        parts = urlsplit(self.path)
        path = parts.path.strip('/')
        if path.startswith('img/'):
            return self.image(os.path.join(HERE, 'img', os.path.basename(path)))
        if path in CALLS:
            needs_user, call = CALLS[path]
            q = {k: v[0] for k, v in parse_qs(body or parts.query).items()}
            user = next((u for u in USERS if u['userid'] == self.headers.get('userid')
                         and u['secret'] == self.headers.get('secret')), None)
            with LOCK:
                result, data = (False, '请先登录') if needs_user and not user else call(q, user)
            body = json.dumps({'result': result, 'data': data}, ensure_ascii=False)
            return self.reply(200, 'application/json; charset=utf-8', body.encode('utf-8'))
        status, title, body = page(path)
        text = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
                '<body><h1>%s</h1>%s</body></html>') % (html.escape(title), html.escape(title), body)
        self.reply(status, 'text/html; charset=utf-8', text.encode('utf-8'))

    def image(self, file):
        if not os.path.isfile(file):
            return self.reply(404, 'text/plain', b'not found')
        with open(file, 'rb') as f:
            self.reply(200, 'image/png', f.read())

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    address = urlsplit(BASE)
    server = ThreadingHTTPServer((address.hostname, address.port), Handler)
    print('stand-in server on', BASE, flush=True)
    server.serve_forever()
