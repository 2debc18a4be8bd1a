#!/usr/bin/env python3
"""Writes the placeholder art into src/main/res/drawable/: one solid shape per PNG, and the
selector_* state lists that pick between two of them. Run once; the output is committed.

Each thing or state has a colour of its own; day art is light, night art (NAME_night) darker,
and art that text sits on keeps that text readable.
Usage: make_art.py
"""
import os, struct, zlib

out = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), 'src/main/res/drawable')
SIZE = 32

# name: (shape, colour); rect fills the square, circle leaves the corners clear
ART = {
    # screens, bars and panels
    'bg': ('rect', 'f4f4f4'), 'night_bg': ('rect', '1e1e1e'), 'bg_3': ('rect', 'b0bec5'),
    'ic_topbar': ('rect', '1976d2'), 'ic_topbar_night': ('rect', '263238'),
    'title_bar_night': ('rect', '2a2d33'),
    'panel_bg': ('rect', 'ffffff'), 'panel_bg_night': ('rect', '2a2a2a'),
    'author_detail_bg': ('rect', 'e8eef4'), 'author_detail_bg_night': ('rect', '262b31'),
    'subject_frame_bg': ('rect', 'fff3e0'), 'subject_frame_bg_night': ('rect', '1b1815'),
    'search_tip_bg': ('rect', 'fff8e1'), 'search_tip_bg_night': ('rect', '2d2b22'),
    'sysmsg_sendbar_bg': ('rect', 'eceff1'), 'sysmsg_sendbar_bg_night': ('rect', '2b3035'),
    'my_message_bar': ('rect', 'fafafa'), 'my_message_bar_night': ('rect', '303030'),
    'll_dynamic_selector': ('rect', 'fcfcfc'), 'll_dynamic_selector_night': ('rect', '232323'),
    'comment_textview': ('rect', 'fff9c4'), 'comment_textview_night': ('rect', '7d7d7d'),
    'hot_key_bg': ('rect', 'e1f5fe'), 'hot_key_bg_night': ('rect', '1f3440'),
    'divider_line': ('line', 'd0d0d0'), 'divider_line_night': ('line', '3a3a3a'),
    # popular header tabs: normal / shown
    'btn_header_left_normal': ('rect', 'bbdefb'), 'btn_header_left_normal_night': ('rect', '6b7b8a'),
    'btn_header_left_selected': ('rect', 'ffe082'), 'btn_header_left_selected_night': ('rect', 'c9a46a'),
    'btn_header_center_normal': ('rect', 'bbdefb'), 'btn_header_center_normal_night': ('rect', '6b7b8a'),
    'btn_header_center_selected': ('rect', 'ffe082'), 'btn_header_center_selected_night': ('rect', 'c9a46a'),
    'btn_header_right_normal': ('rect', 'bbdefb'), 'btn_header_right_normal_night': ('rect', '6b7b8a'),
    'btn_header_right_selected': ('rect', 'ffe082'), 'btn_header_right_selected_night': ('rect', 'c9a46a'),
    # header buttons: normal / pressed
    'ic_btn_back': ('rect', '6573c4'), 'ic_btn_back_press': ('rect', '9fa8da'),
    'ic_btn_back_night': ('rect', '5b6aa8'), 'ic_btn_back_press_night': ('rect', '7986cb'),
    'ic_more_normal': ('rect', 'b26a00'), 'ic_more_press': ('rect', 'ef6c00'),
    'ic_more_night': ('rect', '7a6a55'), 'ic_more_press_night': ('rect', '9e7c55'),
    'ic_btn_ok_normal': ('rect', '388e3c'), 'ic_btn_ok_focus': ('rect', '81c784'),
    'ic_btn_ok_normal_night': ('rect', '4f7f52'), 'ic_btn_ok_focus_night': ('rect', '3d8b40'),
    'add_nor': ('rect', '00897b'), 'add_press': ('rect', '26a69a'),
    'add_nor_night': ('rect', '3a7d76'), 'add_press_night': ('rect', '4f9a92'),
    # search type: normal / checked (checked text is white)
    'rb_left_nor': ('rect', 'e0e0e0'), 'rb_left_press': ('rect', '1565c0'),
    'rb_left_nor_night': ('rect', '32323a'), 'rb_left_press_night': ('rect', '0d47a1'),
    'rb_mid_nor': ('rect', 'e0e0e0'), 'rb_mid_press': ('rect', '1565c0'),
    'rb_mid_nor_night': ('rect', '32323a'), 'rb_mid_press_night': ('rect', '0d47a1'),
    'rb_right_nor': ('rect', 'e0e0e0'), 'rb_right_press': ('rect', '1565c0'),
    'rb_right_nor_night': ('rect', '32323a'), 'rb_right_press_night': ('rect', '0d47a1'),
    # article bar: comment, favourite off / on, share
    'comment': ('rect', '90caf9'), 'comment_night': ('rect', '6a93b5'),
    'collection': ('rect', 'cfd8dc'), 'collection_night': ('rect', '455a64'),
    'collectioned': ('circle', 'ffc107'), 'collectioned_night': ('circle', '9a7400'),
    'share': ('rect', 'a5d6a7'), 'share_night': ('rect', '2e5530'),
    # keywords and interests: normal / chosen / to delete
    'ic_buzzword_normal': ('rect', 'eeeeee'), 'ic_buzzword_normal_night': ('rect', '2c2c2c'),
    'ic_buzzword_selected': ('rect', '81d4fa'), 'ic_buzzword_selected_night': ('rect', '163a52'),
    'ic_buzzword_del': ('rect', 'ef9a9a'), 'ic_buzzword_del_night': ('rect', '5a1d1d'),
    # article types (white type on them)
    'ic_article_type': ('rect', '1a237e'), 'ic_article_type_red': ('rect', 'b71c1c'),
    # subscribe / subscribed / cancel
    'ic_sub_red': ('rect', 'e57373'), 'ic_sub_red_press': ('rect', 'd32f2f'),
    'ic_subed': ('rect', 'c5e1a5'), 'ic_sub_cancel': ('rect', 'bdbdbd'),
    # comment actions, share to weibo off / on, voice switch on / off
    'del_comment_btn': ('rect', 'ef5350'), 'ic_reply_comment': ('rect', '64b5f6'),
    'select_bg': ('rect', 'd6d6d6'), 'select_bg_night': ('rect', '424242'),
    'selected': ('rect', '00a152'), 'selected_night': ('rect', '1b5e20'),
    'switch_open': ('rect', '66bb6a'), 'switch_close': ('rect', '9e9e9e'),
    # icons
    'icon': ('circle', 'f4511e'), 'icon_push': ('circle', 'ff8a65'), 'icon_search': ('circle', 'e3f2fd'),
    'default_user': ('circle', '90a4ae'), 'ic_default': ('rect', 'd7ccc8'),
    'ic_weibo': ('circle', 'e53935'), 'ic_qq_weibo': ('circle', '1e88e5'),
    'icon_share_sinaweibo': ('circle', 'e53935'), 'icon_share_tencentweibo': ('circle', '1e88e5'),
    'icon_share_weichat': ('circle', '558b2f'), 'icon_share_weichat_frend': ('circle', '9ccc65'),
    'icon_share_email': ('circle', '8e24aa'), 'icon_share_pocket': ('circle', 'd81b60'),
    'icon_share_copy': ('circle', '757575'), 'icon_share_evernote': ('circle', '00695c'),
    'icon_share_qq': ('circle', '039be5'), 'ic_share_qzone': ('circle', 'fbc02d'),
    'url2pic': ('circle', '4caf50'), 'url2pic_night': ('circle', '2e6b31'),
    'expro': ('circle', '8d8d8d'), 'expro_white': ('circle', 'ffffff'),
    # player: play / pause, volume / mute, full / small screen
    'icon_play': ('circle', '43a047'), 'icon_pause': ('circle', 'fb8c00'),
    'play': ('circle', '81c784'), 'pause': ('circle', 'ffa726'),
    'player_btn_volume': ('circle', '29b6f6'), 'player_btn_volume_no': ('circle', 'b0b0b0'),
    'player_btn_fullscreen': ('circle', 'ab47bc'), 'player_btn_smallscreen': ('circle', '7e57c2'),
}

# state list: (normal image, image when pressed, selected, checked or disabled)
SELECTORS = {
    'selector_btn_back': ('ic_btn_back', 'ic_btn_back_press'),
    'selector_btn_back_night': ('ic_btn_back_night', 'ic_btn_back_press_night'),
    'selector_btn_more': ('ic_more_normal', 'ic_more_press'),
    'selector_btn_more_night': ('ic_more_night', 'ic_more_press_night'),
    'selector_btn_ok': ('ic_btn_ok_normal', 'ic_btn_ok_focus'),
    'selector_btn_ok_night': ('ic_btn_ok_normal_night', 'ic_btn_ok_focus_night'),
    'selector_btn_add2': ('add_nor', 'add_press'),
    'selector_btn_add2_night': ('add_nor_night', 'add_press_night'),
    'selector_btn_sub': ('ic_sub_red', 'ic_sub_red_press'),
}
for side in ('left', 'center', 'right'):
    SELECTORS['selector_btn_header_' + side] = ('btn_header_%s_normal' % side, 'btn_header_%s_selected' % side)
    SELECTORS['selector_btn_header_%s_night' % side] = ('btn_header_%s_normal_night' % side,
                                                       'btn_header_%s_selected_night' % side)
for side, rb in (('left', 'left'), ('mid', 'mid'), ('right', 'right')):
    SELECTORS['selector_rg_' + side] = ('rb_%s_nor' % rb, 'rb_%s_press' % rb)
    SELECTORS['selector_rg_%s_night' % side] = ('rb_%s_nor_night' % rb, 'rb_%s_press_night' % rb)


def png(shape, colour):
    r, g, b = bytes.fromhex(colour)
    w, h = (SIZE, 1) if shape == 'line' else (SIZE, SIZE)
    c = (SIZE - 1) / 2.0
    rows = b''
    for y in range(h):
        rows += b'\0'
        for x in range(w):
            inside = shape != 'circle' or (x - c) ** 2 + (y - c) ** 2 <= (SIZE / 2.0) ** 2
            rows += bytes((r, g, b, 255)) if inside else b'\0\0\0\0'

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


os.makedirs(out, exist_ok=True)
for name, (shape, colour) in sorted(ART.items()):
    with open(os.path.join(out, name + '.png'), 'wb') as f:
        f.write(png(shape, colour))
for name, (normal, active) in sorted(SELECTORS.items()):
    items = ''.join('    <item android:state_%s="%s" android:drawable="@drawable/%s" />\n' % (state, value, active)
                    for state, value in (('pressed', 'true'), ('selected', 'true'), ('checked', 'true'),
                                         ('enabled', 'false')))
    with open(os.path.join(out, name + '.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '%s    <item android:drawable="@drawable/%s" />\n</selector>\n' % (items, normal))
