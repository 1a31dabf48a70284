{"apps":{"today_best":[
{"app_name":"Photo Frames","icon_url":"http://ads.example/images/icon1.png","banner_url":"http://ads.example/images/banner1.png","pkg_name":"com.example.photoframes","app_desc":"Put your photos in frames."},
{"app_name":"Voice Notes","icon_url":"http://ads.example/images/icon2.png","banner_url":"http://ads.example/images/banner2.png","pkg_name":"com.example.voicenotes","app_desc":"Record notes by voice."}
],"new_apps":[
{"app_name":"Unit Converter","icon_url":"http://ads.example/images/icon3.png","banner_url":"http://ads.example/images/banner3.png","pkg_name":"com.example.unitconverter","app_desc":"Convert lengths, weights and more."}
]}}
